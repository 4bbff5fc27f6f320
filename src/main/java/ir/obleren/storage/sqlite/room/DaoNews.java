package ir.obleren.storage.sqlite.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ir.obleren.net.model.News;

@Dao
public interface DaoNews {

    // The screen refills the table with every item loaded so far, so a repeated id replaces its row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addNews(List<News> items);

    @Query("SELECT * FROM news")
    List<News> getNews();

    @Query("DELETE FROM news")
    void deleteAllNews();
}
