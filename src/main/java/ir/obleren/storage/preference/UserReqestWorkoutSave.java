/*
 * Keeps each workout plan request answer in its own private SharedPreferences file under one key
 * per answer. Text answers read back as an empty string when unset, numeric ones as 0 and the body
 * picture flag as false. Each setter commits its single value through its own edit and apply, so
 * the answers can be saved in any order and one at a time. This file is separate from the diet
 * request store, so the keys that share a name there, such as height, weight and message, don't
 * collide.
 */
package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Answers of the workout plan request steps. Age and measurements are numbers; the rest is text.
 */
public class UserReqestWorkoutSave {

    private static final String PREF_NAME = "user_request_workout";
    private static final String KEY_PLAN_TYPE = "plan_type";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_AGE = "age";
    private static final String KEY_ARM = "arm";
    private static final String KEY_WAIST = "waist";
    private static final String KEY_THIGHS = "thighs";
    private static final String KEY_PLAN_GYM_INFO = "plan_gym_info";
    private static final String KEY_PLAN_GYM_TIME = "plan_gym_time";
    private static final String KEY_BODY_PIC = "body_pic";

    private final SharedPreferences preferences;

    public UserReqestWorkoutSave(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // Returns "" for a key never set, which also stands for a text answer given as empty.
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // A null value removes the key, so the matching getter then returns "".
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        // The value is visible to getInt at once; the disk write happens later in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public String getPlanType() {
        return getString(KEY_PLAN_TYPE);
    }

    public void setPlanType(String planType) {
        putString(KEY_PLAN_TYPE, planType);
    }

    public String getHeight() {
        return getString(KEY_HEIGHT);
    }

    public void setHeight(String height) {
        putString(KEY_HEIGHT, height);
    }

    public String getWeight() {
        return getString(KEY_WEIGHT);
    }

    public void setWeight(String weight) {
        putString(KEY_WEIGHT, weight);
    }

    public String getMessage() {
        return getString(KEY_MESSAGE);
    }

    public void setMessage(String message) {
        putString(KEY_MESSAGE, message);
    }

    public int getAge() {
        // Age, arm, waist and thighs all read 0 when never set, so an unanswered measurement looks
        // the same as a saved 0.
        return preferences.getInt(KEY_AGE, 0);
    }

    public void setAge(int age) {
        putInt(KEY_AGE, age);
    }

    public int getArm() {
        return preferences.getInt(KEY_ARM, 0);
    }

    public void setArm(int arm) {
        putInt(KEY_ARM, arm);
    }

    public int getWaist() {
        return preferences.getInt(KEY_WAIST, 0);
    }

    public void setWaist(int waist) {
        putInt(KEY_WAIST, waist);
    }

    public int getThighs() {
        return preferences.getInt(KEY_THIGHS, 0);
    }

    public void setThighs(int thighs) {
        putInt(KEY_THIGHS, thighs);
    }

    public String getPlanGymInfo() {
        return getString(KEY_PLAN_GYM_INFO);
    }

    public void setPlanGymInfo(String planGymInfo) {
        putString(KEY_PLAN_GYM_INFO, planGymInfo);
    }

    public String getPlanGymTime() {
        return getString(KEY_PLAN_GYM_TIME);
    }

    public void setPlanGymTime(String planGymTime) {
        putString(KEY_PLAN_GYM_TIME, planGymTime);
    }

    public boolean getBodyPic() {
        // Reads false until setBodyPic(true) has been saved.
        return preferences.getBoolean(KEY_BODY_PIC, false);
    }

    public void setBodyPic(boolean bodyPic) {
        preferences.edit().putBoolean(KEY_BODY_PIC, bodyPic).apply();
    }
}
