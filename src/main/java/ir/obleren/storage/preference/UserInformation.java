/*
 * Reads and writes the user's profile fields in the private file user_information, one key per
 * field. Every setter goes through putString or putInt, which open an editor and call apply() once
 * per value, so saving several fields makes several separate writes. Getters return fixed defaults
 * when a key is absent: the text "0" for measurements and 0 for numbers. The invite code is the
 * one optional value, stored as a long or not at all.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's profile and chosen coaches. Where callers write a value under one name and
 * read it under another, both names use the same key.
 */
public class UserInformation {

    private static final String PREF_NAME = "user_information";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_CITY = "city";
    private static final String KEY_AGE = "age";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_ARM_AROUND = "arm_around";
    private static final String KEY_WAIST = "waist";
    private static final String KEY_THIGH_LEGS = "thigh_legs";
    private static final String KEY_IDEAL_WEIGHT = "idealweight";
    private static final String KEY_COACH_DIET_ID = "coach_diet_id";
    private static final String KEY_COACH_EXERCISE_ID = "coach_exercise_id";
    private static final String KEY_INVITE_CODE = "invite_code";

    /**
     * Android returns the same preferences object for the same file name within a process, so
     * separate instances of this class see each other's writes at once.
     */
    private final SharedPreferences preferences;

    public UserInformation(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call commits on its own, so between two setter calls a reader can see one field updated
     * and the next not yet.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getKeyUsername() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getName() {
        return preferences.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        putString(KEY_NAME, name);
    }

    /**
     * Measurement getters default to the text "0", so a caller that parses them gets 0 instead of
     * a NumberFormatException when nothing is stored.
     */
    public String getKeyHeight() {
        return preferences.getString(KEY_HEIGHT, "0");
    }

    public void setHeight(String height) {
        putString(KEY_HEIGHT, height);
    }

    public String getKeyWeight() {
        return preferences.getString(KEY_WEIGHT, "0");
    }

    public void setWeight(String weight) {
        putString(KEY_WEIGHT, weight);
    }

    public String getKeyCity() {
        return preferences.getString(KEY_CITY, "");
    }

    public void setCity(String city) {
        putString(KEY_CITY, city);
    }

    public int getAge() {
        return preferences.getInt(KEY_AGE, 0);
    }

    public void setAge(int age) {
        putInt(KEY_AGE, age);
    }

    /**
     * A stored 0 and a missing gender both read as 0 and cannot be told apart here.
     */
    public int getGender() {
        return preferences.getInt(KEY_GENDER, 0);
    }

    public void setGender(int gender) {
        putInt(KEY_GENDER, gender);
    }

    public String getKeyArmaround() {
        return preferences.getString(KEY_ARM_AROUND, "0");
    }

    public void setArmARound(String armAround) {
        putString(KEY_ARM_AROUND, armAround);
    }

    public String getKeyWaist() {
        return preferences.getString(KEY_WAIST, "0");
    }

    public void setWaist(String waist) {
        putString(KEY_WAIST, waist);
    }

    public String getKeyThigLegs() {
        return preferences.getString(KEY_THIGH_LEGS, "0");
    }

    public void setThighLegs(String thighLegs) {
        putString(KEY_THIGH_LEGS, thighLegs);
    }

    public String getKeyIdealWeight() {
        return preferences.getString(KEY_IDEAL_WEIGHT, "0");
    }

    public void setKeyIdealWeight(String idealWeight) {
        putString(KEY_IDEAL_WEIGHT, idealWeight);
    }

    /**
     * Reads 0 when no diet coach id was ever stored.
     */
    public int getKeyCouchDietId() {
        return preferences.getInt(KEY_COACH_DIET_ID, 0);
    }

    public void setKeyCouchDietId(int coachDietId) {
        putInt(KEY_COACH_DIET_ID, coachDietId);
    }

    /**
     * Delegates to getKeyExerciseId, so both getters read the same key and always agree.
     */
    public int getKeyCouchExerciseId() {
        return getKeyExerciseId();
    }

    public void setKeyCouchExerciseId(int coachExerciseId) {
        putInt(KEY_COACH_EXERCISE_ID, coachExerciseId);
    }

    public int getKeyExerciseId() {
        return preferences.getInt(KEY_COACH_EXERCISE_ID, 0);
    }

    /**
     * Null when no invite code was given, so the request leaves it out.
     */
    public Long getInviteCode() {
        // getLong alone cannot tell a missing key from a stored 0; checking contains first keeps a
        // stored 0 as 0 and turns a missing key into null.
        return preferences.contains(KEY_INVITE_CODE) ? preferences.getLong(KEY_INVITE_CODE, 0) : null;
    }

    public void setInviteCode(Long inviteCode) {
        // Null removes the key instead of storing a placeholder, so getInviteCode returns null
        // again afterwards.
        if (inviteCode == null) {
            preferences.edit().remove(KEY_INVITE_CODE).apply();
        } else {
            // The Long is unboxed and stored as a primitive; for example, setInviteCode(42L)
            // followed by getInviteCode() gives 42.
            preferences.edit().putLong(KEY_INVITE_CODE, inviteCode).apply();
        }
    }
}
