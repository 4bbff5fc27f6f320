package ir.obleren.storage.sqlite.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ir.obleren.net.model.SixPack;

@Dao
public interface DaoSixpack {

    // The screen refills the table with every item loaded so far, so a repeated id replaces its row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addSixpack(List<SixPack> items);

    @Query("SELECT * FROM sixpack")
    List<SixPack> getSixpack();

    @Query("DELETE FROM sixpack")
    void deleteAllsixpack();
}
