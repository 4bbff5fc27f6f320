/*
 * Keeps each diet request answer under its own key in a private SharedPreferences file, so the
 * answers outlive the screen that asked for them. Every setter writes its key at once through a
 * separate edit and apply. The string getters read the value back, or an empty string if it was
 * never set. The workout request store also uses keys named height, weight and message, but it
 * keeps them in another file, so the two stores never overwrite each other.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Answers of the diet request steps, kept until the request is sent or paid for.
 */
public class UserReqestSave {

    private static final String PREF_NAME = "user_request_diet";
    private static final String KEY_DIET_TYPE = "diet_type";
    private static final String KEY_HOW_TO = "how_to";
    private static final String KEY_ILLNESS = "illness";
    private static final String KEY_ALLERGY = "allergy";
    private static final String KEY_MEDICINE = "medicine";
    private static final String KEY_FIRST_DIET = "first_diet";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WRIST = "wrist";
    private static final String KEY_BMR = "bmr";
    private static final String KEY_BMR_EXERCISE = "bmr_exercise";
    private static final String KEY_MESSAGE = "message";

    private final SharedPreferences preferences;

    public UserReqestSave(Context context) {
        // Every instance built from any Context of the app opens the same file, so a value set
        // through one instance can be read through another.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // An unset key and a key saved as an empty string both read as "", so a caller can't tell
        // an unanswered step from an empty answer.
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background, so a
        // getter called right after sees the new value. Putting null removes the key, which then
        // reads back as "".
        preferences.edit().putString(key, value).apply();
    }

    public String getDietType() {
        return get(KEY_DIET_TYPE);
    }

    public void setDietType(String dietType) {
        put(KEY_DIET_TYPE, dietType);
    }

    public String getHowTo() {
        return get(KEY_HOW_TO);
    }

    public void setHowTo(String howTo) {
        put(KEY_HOW_TO, howTo);
    }

    public String getIllness() {
        return get(KEY_ILLNESS);
    }

    public void setIllness(String illness) {
        put(KEY_ILLNESS, illness);
    }

    public String getAllergy() {
        return get(KEY_ALLERGY);
    }

    public void setAllergy(String allergy) {
        put(KEY_ALLERGY, allergy);
    }

    public String getMedicine() {
        return get(KEY_MEDICINE);
    }

    public void setMedicine(String medicine) {
        put(KEY_MEDICINE, medicine);
    }

    public String getFirstDiet() {
        return get(KEY_FIRST_DIET);
    }

    public void setFirstDiet(String firstDiet) {
        put(KEY_FIRST_DIET, firstDiet);
    }

    public String getWeight() {
        return get(KEY_WEIGHT);
    }

    public void setWeight(String weight) {
        put(KEY_WEIGHT, weight);
    }

    public void setHeight(String height) {
        put(KEY_HEIGHT, height);
    }

    public void setWrist(int wrist) {
        // Wrist is stored as an int, unlike the answers read through get, so it has to be read
        // with getInt; getString on this key would throw ClassCastException.
        preferences.edit().putInt(KEY_WRIST, wrist).apply();
    }

    public String getBmr() {
        return get(KEY_BMR);
    }

    public void setBmr(String bmr) {
        put(KEY_BMR, bmr);
    }

    public String getBmrExercise() {
        return get(KEY_BMR_EXERCISE);
    }

    public void setBmrExercise(String bmrExercise) {
        put(KEY_BMR_EXERCISE, bmrExercise);
    }

    public String getMessage() {
        return get(KEY_MESSAGE);
    }

    public void setMessage(String message) {
        put(KEY_MESSAGE, message);
    }
}
