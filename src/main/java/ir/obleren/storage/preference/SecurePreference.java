package ir.obleren.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

/**
 * Encrypted store of what the purchase checks read: subscription pack, its end time, workout pack,
 * wallet and diet credit. Nothing stored means unpaid.
 */
public class SecurePreference {

    private static final String PREF_NAME = "secure_preference";
    private static final String KEY_HAS_PACK = "has_pack";
    private static final String KEY_PACK_TIME = "pack_time";
    private static final String KEY_WORKOUT_PACK = "workout_pack";
    private static final String KEY_WALLET = "wallet";
    private static final String KEY_DIET_COUNT = "diet_count";

    private static SecurePreference instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SecurePreference(Context context) {
        this.context = context;
        // An empty password lets the library generate and keep its own key.
        preferences = new SecurePreferences(context, "", PREF_NAME);
    }

    public static synchronized SecurePreference getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new SecurePreference(application);
        }
        return instance;
    }

    public boolean hasPack() {
        return preferences.getBoolean(KEY_HAS_PACK, false);
    }

    public void setHasPack(boolean hasPack) {
        preferences.edit().putBoolean(KEY_HAS_PACK, hasPack).apply();
    }

    public void setPackTime(long packTime) {
        preferences.edit().putLong(KEY_PACK_TIME, packTime).apply();
    }

    public boolean getWorkoutPack() {
        return preferences.getBoolean(KEY_WORKOUT_PACK, false);
    }

    public void setWorkoutPack(boolean workoutPack) {
        preferences.edit().putBoolean(KEY_WORKOUT_PACK, workoutPack).apply();
    }

    public void setWallet(long wallet) {
        preferences.edit().putLong(KEY_WALLET, wallet).apply();
    }

    public int getDietCount() {
        return preferences.getInt(KEY_DIET_COUNT, 0);
    }

    public void setDietCount(int dietCount) {
        preferences.edit().putInt(KEY_DIET_COUNT, dietCount).apply();
    }

    /**
     * Removes the stored values one by one. A plain clear() would also drop the library's own
     * key, which lives in the same file, and values written after it would not read back on the
     * next start.
     */
    public void clear() {
        preferences.edit()
                .remove(KEY_HAS_PACK)
                .remove(KEY_PACK_TIME)
                .remove(KEY_WORKOUT_PACK)
                .remove(KEY_WALLET)
                .remove(KEY_DIET_COUNT)
                .apply();
    }
}
