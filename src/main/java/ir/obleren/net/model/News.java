package ir.obleren.net.model;

import androidx.room.Entity;

/** A news item of getTutorialApi.php (item_type news) and a row of the tutorial cache. */
@Entity(tableName = "news")
public class News extends MediaPost {
}
