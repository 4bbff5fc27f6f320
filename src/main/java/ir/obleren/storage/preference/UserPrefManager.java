/*
 * Turns the JSON text stored under user_save in the private file user_pref back into a UserSave
 * with Gson; nothing in this class writes that key.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.obleren.net.model.UserSave;

/**
 * Keeps the user's last registration answer as JSON.
 */
public class UserPrefManager {

    private static final String PREF_NAME = "user_pref";
    private static final String KEY_USER_SAVE = "user_save";

    private final SharedPreferences preferences;

    public UserPrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public UserSave getUserInformation() {
        // The "{}" default parses to a UserSave whose response_confirm is null, so a missing entry
        // gives an empty object rather than null; malformed stored text makes Gson throw
        // JsonSyntaxException.
        return new Gson().fromJson(preferences.getString(KEY_USER_SAVE, "{}"), UserSave.class);
    }
}
