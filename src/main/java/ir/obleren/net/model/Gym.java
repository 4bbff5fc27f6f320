package ir.obleren.net.model;

import androidx.room.Entity;

/**
 * A gym video of getTutorialApi.php (item_type gym) and a row of the tutorial cache. image and
 * video_url are relative paths.
 */
@Entity(tableName = "gym")
public class Gym extends TutorialItem {
    private String image;
    private String video_url;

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
