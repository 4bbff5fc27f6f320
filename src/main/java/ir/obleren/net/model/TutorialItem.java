/*
 * Base of the cached tutorial types. Room builds each subclass's table from these inherited
 * columns plus the subclass's own fields.
 */
package ir.obleren.net.model;

import androidx.room.PrimaryKey;

/** What every item of getTutorialApi.php and row of the tutorial cache has. */
public abstract class TutorialItem {
    /**
     * The server's id becomes the row key in every subclass table, so two items with the same id
     * cannot both be stored in one table.
     */
    @PrimaryKey
    private int id;
    private String title;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
