package ir.obleren.storage.sqlite.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ir.obleren.net.model.Gym;

@Dao
public interface DaoGym {

    // The screen refills the table with every item loaded so far, so a repeated id replaces its row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addGym(List<Gym> items);

    @Query("SELECT * FROM gym")
    List<Gym> getGyms();

    @Query("DELETE FROM gym")
    void deleteAllgym();
}
