/*
 * Read-only view of a server answer. With no setters, values come only from Gson deserialization,
 * and any key missing from a response leaves its field at the Java default: null for text, 0 for
 * numbers, false for hasPack.
 */
package ir.obleren.net.model;

/**
 * Answer of getuserData.php (profile, coaches, subscription) and of mainCheck.php (dietStatus,
 * workoutStatus). Field names are the JSON keys.
 */
public class MainModel {
    private String dietStatus;
    private int workoutStatus;
    private String name;
    /**
     * The body measurements from height through idealweight are held as text, so callers parse
     * them before doing any arithmetic.
     */
    private String height;
    private String weight;
    private String city;
    private int age;
    private int gender;
    private String arm_around;
    private String waist;
    private String thigh_legs;
    private String idealweight;
    /**
     * Reads 0 when the response leaves the key out, so an absent coach id and a sent 0 look the
     * same.
     */
    private int coach_diet_id;
    private int coach_exercise_id;
    /**
     * A long, so values past the int limit of about 2.1 billion still fit.
     */
    private long workout_expire;
    private int wallet;
    private boolean hasPack;
    private long packTime;
    private int dietCount;
    private String profile_path;

    public String getDietStatus() {
        return dietStatus;
    }

    public int getWorkoutStatus() {
        return workoutStatus;
    }

    public String getName() {
        return name;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getCity() {
        return city;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getArm_around() {
        return arm_around;
    }

    public String getWaist() {
        return waist;
    }

    public String getThigh_legs() {
        return thigh_legs;
    }

    public String getIdealweight() {
        return idealweight;
    }

    public int getCoach_diet_id() {
        return coach_diet_id;
    }

    public int getCoach_exercise_id() {
        return coach_exercise_id;
    }

    public long getWorkout_expire() {
        return workout_expire;
    }

    public int getWallet() {
        return wallet;
    }

    /**
     * Gson fills the field directly, so this getter's name plays no part in parsing.
     */
    public boolean hasPack() {
        return hasPack;
    }

    public long getPackTime() {
        return packTime;
    }

    public int getDietCount() {
        return dietCount;
    }

    public String getProfile_path() {
        return profile_path;
    }
}
