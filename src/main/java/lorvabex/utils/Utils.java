/*
 * Stateless helpers for request bodies, scheme rows, dates, the UI language and the soft keyboard.
 * The only shared state they read is the AppSession passed in and
 * AppApplication.mJsonObjectClient. The broker branch of getSelectedUserObject reads that client
 * object, so it must hold the chosen client before a broker sends a request.
 */
package lorvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import lorvabex.activity.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * The selectedUser JSON text sent with user requests: a logged-in broker acts for the client
     * in AppApplication.mJsonObjectClient, everyone else for the session's own user.
     */
    public static String getSelectedUserObject(AppSession session) {
        JSONObject selectedUser = new JSONObject();
        try {
            // Both conditions are required: a logged-out session whose loginType is still "broker"
            // sends its own uid. A broker whose client object is empty sends "" for both uid and
            // levelNo, because optString defaults to "".
            if (session.getHasLoging() && session.getLoginType().equals("broker")) {
                selectedUser.put("uid", AppApplication.mJsonObjectClient.optString("uid"));
                selectedUser.put("levelNo", AppApplication.mJsonObjectClient.optString("levelNo"));
            } else {
                selectedUser.put("uid", session.getUid());
                selectedUser.put("levelNo", session.getLevelNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns a JSON object with the two keys, even when the client or session values
        // are empty.
        return selectedUser.toString();
    }

    /** The scheme id, whichever of the list APIs' spellings the row carries. */
    public static String getSchemeIdFromAll(JSONObject scheme) {
        if (scheme == null) return "";
        // The check uses has(), not emptiness. A row with "schemeId":"" therefore returns "" even
        // if it also carries "schemeid".
        return scheme.has("schemeId") ? scheme.optString("schemeId") : scheme.optString("schemeid");
    }

    /** "2027-03-31" or "2027-03-31T00:00:00.000Z" becomes "31 Mar 2027"; other text is returned as it is. */
    public static String formatedDate(String date) {
        // Null returns null, and text shorter than ten characters, including "", returns
        // unchanged.
        if (date == null || date.length() < 10) return date;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Only the first ten characters are parsed, so a bare date and a full timestamp take
            // the same path. Text that fails to parse falls back to the input through the catch.
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(in.parse(date.substring(0, 10)));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getLanguage(Context context) {
        // Returns the language code of the first preferred locale, for example "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        // hideKeyBoardFromAnyWhere uses the decor view's token instead, which works without focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyBoardFromAnyWhere(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
