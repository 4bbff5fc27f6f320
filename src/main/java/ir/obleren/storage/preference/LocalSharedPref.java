package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import ir.obleren.net.model.User;

/**
 * Subscription state from the last user data response. The static writer uses the preferences of
 * the last instance built.
 */
public class LocalSharedPref {

    private static final String PREF_NAME = "local_user";
    private static final String KEY_HAS_PACK = "has_pack";
    private static final String KEY_PACK_TIME = "pack_time";

    private static SharedPreferences preferences;

    public LocalSharedPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void addUserInfoToShared(User user) {
        preferences.edit()
                .putBoolean(KEY_HAS_PACK, user.hasPack())
                .putLong(KEY_PACK_TIME, user.getPackTime())
                .apply();
    }
}
