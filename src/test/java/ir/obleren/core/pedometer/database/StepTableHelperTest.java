/*
 * Adds steps through StepTableHelper to the HealthDatabase of a fresh Robolectric application, and
 * checks that the count for a date holds only that date's steps.
 */
package ir.obleren.core.pedometer.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StepTableHelperTest {

    @Test
    public void todaysCountHoldsOnlyTodaysSteps() {
        SQLiteDatabase db = HealthDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Date now = new Date();
        Date yesterday = new Date(now.getTime() - 24L * 60 * 60 * 1000);

        // The database starts with no steps for today.
        assertEquals(0, StepTableHelper.getStepCount(now, db));
        for (int i = 0; i < 3; i++) {
            StepTableHelper.addStep(db);
        }

        // Three addStep calls count as three steps for today and none for the day before.
        assertEquals(3, StepTableHelper.getStepCount(now, db));
        assertEquals(0, StepTableHelper.getStepCount(yesterday, db));
    }
}
