/*
 * Writes the profile image path into the private file local_profile under one fixed key; nothing
 * in this class reads it back.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import ir.obleren.net.model.Profile;

/**
 * The user's profile image path.
 */
public class LocalProfileSharedPref {

    private static final String PREF_NAME = "local_profile";
    private static final String KEY_PROFILE = "profile";

    private final SharedPreferences preferences;

    public LocalProfileSharedPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void addProfileToShared(Profile profile) {
        // The path is stored as given; a null path removes the key, as Android's putString does
        // with null.
        preferences.edit().putString(KEY_PROFILE, profile.getProfile()).apply();
    }
}
