/*
 * Checks that values saved through a BmrSharedPref instance are read back unchanged by the
 * class-level Companion getters, so both must share one backing store, and that an unset BMR reads
 * as "0".
 */
package ir.obleren.storage.preference;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BmrSharedPrefTest {

    @Test
    public void classLevelReadersSeeWhatTheInstanceSaved() {
        BmrSharedPref pref = new BmrSharedPref(RuntimeEnvironment.getApplication());
        // This expects "0" as the value when no BMR has been stored yet, so the assertion depends
        // on nothing being saved before the test runs.
        assertEquals("0", BmrSharedPref.Companion.getBmr());

        pref.setBmr("1650.5");
        pref.setWeight("80");
        pref.setExerciseType("کم تحرک");

        assertEquals("1650.5", BmrSharedPref.Companion.getBmr());
        assertEquals("80", BmrSharedPref.Companion.getWeight());
        assertEquals("کم تحرک", BmrSharedPref.Companion.getExerciseType());
    }
}
