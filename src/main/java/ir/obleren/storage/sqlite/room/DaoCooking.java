package ir.obleren.storage.sqlite.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ir.obleren.net.model.Cooking;

@Dao
public interface DaoCooking {

    // The screen refills the table with every item loaded so far, so a repeated id replaces its row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCooking(List<Cooking> items);

    @Query("SELECT * FROM cooking")
    List<Cooking> getCookings();

    @Query("DELETE FROM cooking")
    void deleteAllcooking();
}
