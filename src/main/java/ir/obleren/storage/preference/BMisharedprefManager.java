/*
 * Stores the six values of a BMIsharedprefModel under fixed keys in the private preference file
 * bmi_pref, and builds a fresh model from them on each read. Reads and writes are symmetric, key
 * for key and type for type, so a saved model reads back with the same values. Nothing here
 * validates the numbers.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import ir.obleren.net.model.BMIsharedprefModel;

/**
 * The last BMI calculation and the chosen gender. Zero means not entered yet.
 */
public class BMisharedprefManager {

    private static final String PREF_NAME = "bmi_pref";
    private static final String KEY_BMI = "bmi";
    private static final String KEY_IDEAL_WEIGHT = "ideal_weight";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_AGE = "age";
    private static final String KEY_MALE = "male";

    private final SharedPreferences preferences;

    public BMisharedprefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new model, so changes made to a returned model reach the file only when
     * that model is passed to saveBmi.
     */
    public BMIsharedprefModel getbmipref() {
        BMIsharedprefModel model = new BMIsharedprefModel();
        model.setBmi(preferences.getFloat(KEY_BMI, 0));
        model.setIdealWeight(preferences.getInt(KEY_IDEAL_WEIGHT, 0));
        model.setHeight(preferences.getFloat(KEY_HEIGHT, 0));
        model.setWeight(preferences.getFloat(KEY_WEIGHT, 0));
        model.setAge(preferences.getInt(KEY_AGE, 0));
        // Defaults to true when never saved, unlike the other five fields, which default to 0.
        model.setMale(preferences.getBoolean(KEY_MALE, true));
        return model;
    }

    public void saveBmi(BMIsharedprefModel model) {
        // One editor and one apply(), so readers in the same process see all six new values
        // together rather than a mix of old and new; the disk write happens in the background.
        preferences.edit()
                .putFloat(KEY_BMI, model.getBmi())
                .putInt(KEY_IDEAL_WEIGHT, model.getIdealWeight())
                .putFloat(KEY_HEIGHT, model.getHeight())
                .putFloat(KEY_WEIGHT, model.getWeight())
                .putInt(KEY_AGE, model.getAge())
                .putBoolean(KEY_MALE, model.isMale())
                .apply();
    }
}
