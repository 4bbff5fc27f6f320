/*
 * Wraps UserInformation so the stored username comes back inside a UsernameClass instead of as a
 * bare string.
 */
package ir.obleren.storage.preference;

import android.content.Context;

import ir.obleren.net.model.UsernameClass;

/**
 * Reads the username that sign-in stored in UserInformation.
 */
public class LocalUsernameSharedPref {

    private final UserInformation userInformation;

    public LocalUsernameSharedPref(Context context) {
        userInformation = new UserInformation(context);
    }

    /**
     * Builds a new holder on each call; with no username stored, the holder carries whatever
     * default getKeyUsername returns.
     */
    public UsernameClass getUsernameFromShared() {
        UsernameClass usernameClass = new UsernameClass();
        usernameClass.setUsername(userInformation.getKeyUsername());
        return usernameClass;
    }
}
