/*
 * Keeps the BMR inputs and result in the private file bmr_pref. The preferences object lives in
 * the companion, so instance properties and static getters share it, and each new instance
 * replaces it for everyone.
 */
package ir.obleren.storage.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The last BMR calculation. BmrFragment uses an instance; the diet request reads the same values
 * through the class, after MainActivity has built an instance. "0" means not calculated yet.
 */
class BmrSharedPref(context: Context?) {

    init {
        // Throws NullPointerException on a null context even though the parameter type allows
        // null.
        preferences = context!!.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Reads go through the companion getter, so the instance and static paths share one default.
     */
    var height: String
        get() = getHeight()
        set(value) = preferences.edit().putString(KEY_HEIGHT, value).apply()

    var weight: String
        get() = getWeight()
        set(value) = preferences.edit().putString(KEY_WEIGHT, value).apply()

    var age: Int
        get() = preferences.getInt(KEY_AGE, 0)
        set(value) = preferences.edit().putInt(KEY_AGE, value).apply()

    /**
     * Defaults to true when never saved, while age defaults to 0.
     */
    var sex: Boolean
        get() = preferences.getBoolean(KEY_SEX, true)
        set(value) = preferences.edit().putBoolean(KEY_SEX, value).apply()

    var bmr: String
        get() = getBmr()
        set(value) = preferences.edit().putString(KEY_BMR, value).apply()

    var exerciseType: String
        get() = getExerciseType()
        set(value) = preferences.edit().putString(KEY_EXERCISE_TYPE, value).apply()

    companion object {
        private const val PREF_NAME = "bmr_pref"
        private const val KEY_HEIGHT = "height"
        private const val KEY_WEIGHT = "weight"
        private const val KEY_AGE = "age"
        private const val KEY_SEX = "sex"
        private const val KEY_BMR = "bmr"
        private const val KEY_EXERCISE_TYPE = "exercise_type"

        // Reading this before any instance has been constructed throws
        // UninitializedPropertyAccessException.
        private lateinit var preferences: SharedPreferences

        // getString returns the default "0" for a missing key, so the !! does not throw on a value
        // that was never set.
        fun getBmr(): String = preferences.getString(KEY_BMR, "0")!!

        fun getWeight(): String = preferences.getString(KEY_WEIGHT, "0")!!

        fun getHeight(): String = preferences.getString(KEY_HEIGHT, "0")!!

        // Its default differs from the "0" the three getters above return.
        fun getExerciseType(): String = preferences.getString(KEY_EXERCISE_TYPE, "")!!
    }
}
