package ir.obleren.net.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A gym video of getTutorialApi.php (item_type gym) and a row of the tutorial cache. image and
 * video_url are relative paths.
 */
@Entity(tableName = "gym")
public class Gym {
    @PrimaryKey
    private int id;
    private String title;
    private String description;
    private String image;
    private String video_url;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
