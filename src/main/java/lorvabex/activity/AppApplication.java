/*
 * Holds process-wide selection state in static fields, readable from any screen, and owns the
 * single re-login dialog. showCommonDailog may be called from any thread; the work is posted to
 * the main looper, where the dialog and its tag are read and written.
 */
package lorvabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AppApplication extends Application {
    /** The client a logged-in broker has selected; empty when none is. */
    public static JSONObject mJsonObjectClient = new JSONObject();
    /** The exchange picked for this run ("1" NSE, "2" BSE, "3" MFU); "" when none is. */
    public static String sExchangeType = "";

    private AlertDialog mCommonDialog;
    /**
     * Starts empty, and with no dialog yet the first call always shows one.
     */
    private String mCommonDialogTag = "";

    /**
     * Shows a dialog asking the user to log in again. Volley's retry policies call this from a
     * network thread, and every retry calls it again, so it runs on the main thread and shows
     * one dialog per tag at a time.
     */
    public void showCommonDailog(final Activity activity, final String title, final String message, final String tag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) return;
            // A different tag while one is showing opens a second dialog and drops the reference
            // to the first, which stays open.
            if (mCommonDialog != null && mCommonDialog.isShowing() && mCommonDialogTag.equals(tag)) return;
            mCommonDialogTag = tag;
            mCommonDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .create();
            mCommonDialog.show();
        });
    }
}
