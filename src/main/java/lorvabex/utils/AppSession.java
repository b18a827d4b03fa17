/*
 * Wraps one private SharedPreferences file as typed getters over fixed keys; only appId can be
 * written here. Every getInstance call builds a new wrapper over the application context, so
 * wrappers hold no state of their own and always show the file's current contents. Values written
 * directly to the same file, as the tests do through PREFS_NAME, are seen on the next read. Absent
 * keys read as "" or false, so a fresh install looks logged out and has no server configured.
 */
package lorvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences under the property names below, so a
 * run or a test points the app at a server by writing userBrokerDomain and hostingPath there.
 */
public class AppSession {
    /**
     * Public so tests can open the very same file; changing it would separate them from the stored
     * session.
     */
    public static final String PREFS_NAME = "app_session";
    private final SharedPreferences mPrefs;

    private AppSession(Context context) {
        // Uses the application context, so a wrapper created from an activity does not keep that
        // activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Every instance reads the same preferences, so what one writes the others see. */
    public static AppSession getInstance(Context context) {
        return new AppSession(context);
    }

    private String text(String key) {
        // Every text getter shares this "" default, so a caller cannot tell an absent key from a
        // stored empty value.
        return mPrefs.getString(key, "");
    }

    private boolean flag(String key) {
        // Flags default to false, so a session never written reads as logged out with no exchange
        // opted in.
        return mPrefs.getBoolean(key, false);
    }

    public String getUserBrokerDomain() { return text("userBrokerDomain"); }
    public String getHostingPath() { return text("hostingPath"); }
    /**
     * Utils.getSelectedUserObject uses this flag together with getLoginType to pick whose uid goes
     * into requests.
     */
    public boolean getHasLoging() { return flag("hasLoging"); }
    public String getLoginType() { return text("loginType"); }
    public String getExchangeNseBseMfu() { return text("exchangeNseBseMfu"); }
    public String getUid() { return text("uid"); }
    public String getLevelNo() { return text("levelNo"); }
    public String getDeviceToken() { return text("deviceToken"); }
    public String getLead() { return text("lead"); }
    public boolean getHasMultiExchange() { return flag("hasMultiExchange"); }
    public boolean getHasNseOpted() { return flag("hasNseOpted"); }
    public boolean getHasBseOpted() { return flag("hasBseOpted"); }
    public boolean getHasMfuOpted() { return flag("hasMfuOpted"); }
    public boolean getHasShowXirr() { return flag("hasShowXirr"); }
    public String getHideXirr() { return text("hideXirr"); }
    public String getAppId() { return text("appId"); }

    public void setAppId(String appId) {
        // apply writes to disk in the background, but the in-memory value is visible to the next
        // read at once.
        mPrefs.edit().putString("appId", appId).apply();
    }
}
