/*
 * Tests BmiDatabaseOpenHelper's add, list, count and delete operations on BMIdatabaseModel rows.
 * The first test expects getDatas to return rows in the order they were added, with getDataCount
 * agreeing with the number added. The second test deletes the middle one of three rows to show
 * that only that row is removed.
 */
package ir.obleren.storage.sqlite.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ir.obleren.net.model.BMIdatabaseModel;

@RunWith(RobolectricTestRunner.class)
public class BmiDatabaseOpenHelperTest {

    private final BmiDatabaseOpenHelper helper = new BmiDatabaseOpenHelper(RuntimeEnvironment.getApplication());

    /**
     * Height, BMI, ideal weight and age are fixed, so only weight and day differ between rows, and
     * the tests tell rows apart by those two values.
     */
    private void add(String weight, String day) {
        BMIdatabaseModel model = new BMIdatabaseModel();
        model.setWeight(weight);
        model.setHeight("170");
        model.setBmi("24.2");
        model.setIdealweight(68);
        model.setAge(30);
        model.setWeekOfDay(day);
        helper.addData(model);
    }

    @Test
    public void historyReturnsTheAddedRowsInOrder() {
        add("70", "شنبه");
        add("72", "یکشنبه");
        add("71", "دوشنبه");

        List<BMIdatabaseModel> rows = helper.getDatas();
        assertEquals(3, helper.getDataCount());
        assertEquals("70", rows.get(0).getWeight());
        assertEquals("یکشنبه", rows.get(1).getWeekOfDay());
        assertEquals("71", rows.get(2).getWeight());
        assertEquals(68, rows.get(2).getIdealweight());
    }

    @Test
    public void deletingARowRemovesOnlyThatRow() {
        add("70", "a");
        add("70", "b");
        add("71", "c");

        // The row to delete is taken from getDatas instead of being built again. Rows a and b
        // share weight 70 and every other field except day, so the check shows that only the
        // chosen row goes.
        helper.deleteData(helper.getDatas().get(1));

        List<BMIdatabaseModel> rows = helper.getDatas();
        assertEquals(2, rows.size());
        assertEquals("a", rows.get(0).getWeekOfDay());
        assertEquals("c", rows.get(1).getWeekOfDay());
    }
}
