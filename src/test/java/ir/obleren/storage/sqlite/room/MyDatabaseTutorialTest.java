/*
 * Uses an in-memory Room MyDatabaseTutorial to test a cache refill that, after each page, empties
 * the gym table and inserts the whole list loaded so far.
 */
package ir.obleren.storage.sqlite.room;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.obleren.net.model.Gym;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTutorialTest {

    private static Gym gym(int id) {
        Gym gym = new Gym();
        gym.setId(id);
        gym.setTitle("gym " + id);
        return gym;
    }

    @Test
    public void refillAfterEachPageHoldsEveryItemLoadedSoFar() {
        // Room rejects queries on the main thread by default, and allowMainThreadQueries lets the
        // DAO calls run directly on the test thread.
        MyDatabaseTutorial db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MyDatabaseTutorial.class)
                .allowMainThreadQueries().build();
        DaoGym dao = db.daoGym();
        List<Gym> loaded = new ArrayList<>();

        loaded.add(gym(1));
        loaded.add(gym(2));
        dao.deleteAllgym();
        dao.addGym(loaded);

        // The second page repeats item 2.
        loaded.add(gym(2));
        loaded.add(gym(3));
        dao.deleteAllgym();
        // This list holds four items, with id 2 twice, yet three rows are expected. The repeated
        // id must therefore neither fail the insert nor add a fourth row.
        dao.addGym(loaded);

        List<Gym> cached = dao.getGyms();
        assertEquals(3, cached.size());
        // Index 2 holding gym 3 means the cached list is expected to come back ordered with the
        // last new item at the end.
        assertEquals("gym 3", cached.get(2).getTitle());
        db.close();
    }
}
