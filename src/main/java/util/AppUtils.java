/*
 * Stores the app's settings as strings in one private preferences file, and opens a mail composer.
 * getPref and setPref both reach that file through getPrefs, so the value setPref writes under a
 * key is the one getPref later returns. apply updates the in-memory copy at once and writes the
 * file in the background.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppUtils {

    private static final String PREFS_NAME = "settings";

    private static SharedPreferences getPrefs(Context pContext) {
        // Every context of the app reaches the same file, whether it is the base or the
        // application context.
        return pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or "" when nothing is stored under the key yet.
     */
    public static String getPref(Context pContext, String pKey) {
        return getPrefs(pContext).getString(pKey, "");
    }

    public static void setPref(Context pContext, String pKey, String pValue) {
        getPrefs(pContext).edit().putString(pKey, pValue).apply();
    }

    /**
     * Opens a mail composer addressed to pTo. Copies and body are added only when given.
     */
    public static void sendEmail(Context pContext, String[] pTo, String[] pCc, String pSubject, String pBody) {
        // Only mail apps answer SENDTO with a bare mailto: URI, so the recipients travel in
        // EXTRA_EMAIL. startActivity throws ActivityNotFoundException when no such app is
        // installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, pTo);
        if (pCc != null) {
            intent.putExtra(Intent.EXTRA_CC, pCc);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
        if (pBody != null) {
            intent.putExtra(Intent.EXTRA_TEXT, pBody);
        }
        pContext.startActivity(intent);
    }
}
