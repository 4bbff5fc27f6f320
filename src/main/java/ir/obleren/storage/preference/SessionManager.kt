package ir.obleren.storage.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Login state and whether the first-run intro was finished.
 */
class SessionManager(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = preferences.getBoolean(KEY_LOGGED_IN, false)

    fun setLogin(loggedIn: Boolean) = preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()

    // Java reads it as isSeenIntro(); Kotlin writes it as seenIntro.
    var seenIntro: Boolean
        @JvmName("isSeenIntro") get() = preferences.getBoolean(KEY_SEEN_INTRO, false)
        set(value) = preferences.edit().putBoolean(KEY_SEEN_INTRO, value).apply()

    private companion object {
        const val PREF_NAME = "session"
        const val KEY_LOGGED_IN = "is_logged_in"
        const val KEY_SEEN_INTRO = "seen_intro"
    }
}
