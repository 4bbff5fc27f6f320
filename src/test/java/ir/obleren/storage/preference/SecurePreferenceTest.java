/*
 * Checks the SecurePreference singleton's defaults when nothing is stored (no pack, no workout
 * pack, a diet count of zero) and that clear() resets both flags after they were set to true.
 */
package ir.obleren.storage.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferenceTest {

    @Test
    public void nothingStoredIsUnpaidAndClearDropsThePack() {
        SecurePreference preference = SecurePreference.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(preference.hasPack());
        assertFalse(preference.getWorkoutPack());
        assertEquals(0, preference.getDietCount());

        preference.setHasPack(true);
        preference.setWorkoutPack(true);
        assertTrue(preference.hasPack());

        // Both flags are read again after clear(), so clearing must drop the workout pack as well
        // as the general pack flag.
        preference.clear();
        assertFalse(preference.hasPack());
        assertFalse(preference.getWorkoutPack());
    }
}
