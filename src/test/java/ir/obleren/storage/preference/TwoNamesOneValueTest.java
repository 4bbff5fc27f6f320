/*
 * Writes profile fields through the plain setters of one UserInformation and reads them through
 * the differently named getKey getters of a second instance. The pass therefore needs each setter
 * and its getter to use the same storage key. The bodyPic flag is checked the same way across two
 * separate UserReqestWorkoutSave instances.
 */
package ir.obleren.storage.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoNamesOneValueTest {

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        UserInformation writer = new UserInformation(context);
        writer.setUsername("09123456789");
        writer.setHeight("175");
        writer.setWeight("80");
        writer.setCity("Tehran");
        writer.setArmARound("35");
        writer.setThighLegs("55");
        writer.setKeyCouchExerciseId(6);
        new UserReqestWorkoutSave(context).setBodyPic(true);

        // A fresh instance is used so that the values must come from storage rather than from
        // fields of the writer.
        UserInformation reader = new UserInformation(context);
        assertEquals("09123456789", reader.getKeyUsername());
        assertEquals("175", reader.getKeyHeight());
        assertEquals("80", reader.getKeyWeight());
        assertEquals("Tehran", reader.getKeyCity());
        assertEquals("35", reader.getKeyArmaround());
        assertEquals("55", reader.getKeyThigLegs());
        // The int written by setKeyCouchExerciseId must come back from getKeyExerciseId, so these
        // two names also share one key.
        assertEquals(6, reader.getKeyExerciseId());
        assertTrue(new UserReqestWorkoutSave(context).getBodyPic());
    }
}
