package ir.obleren.net.model;

import androidx.room.Entity;

/** A recipe of getTutorialApi.php (item_type cookings) and a row of the tutorial cache. */
@Entity(tableName = "cooking")
public class Cooking extends MediaPost {
}
