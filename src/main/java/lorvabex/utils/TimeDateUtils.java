/*
 * Formats a millisecond timestamp in the device's default time zone. Locale.ENGLISH keeps the
 * digits ASCII whatever the device language.
 */
package lorvabex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDateUtils {
    /** Local date and time of a millisecond timestamp, e.g. "16-12-2026 05:51:40". */
    public static String getTimeFromTimeStamp(long timeStamp) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(timeStamp));
    }
}
