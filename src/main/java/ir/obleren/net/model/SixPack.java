package ir.obleren.net.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A six-pack video of getTutorialApi.php (item_type sixpack) and a row of the tutorial cache.
 */
@Entity(tableName = "sixpack")
public class SixPack {
    @PrimaryKey
    private int id;
    private String title;
    private String description;
    private String image_url;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
