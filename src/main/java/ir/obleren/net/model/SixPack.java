package ir.obleren.net.model;

import androidx.room.Entity;

/**
 * A six-pack video of getTutorialApi.php (item_type sixpack) and a row of the tutorial cache.
 */
@Entity(tableName = "sixpack")
public class SixPack extends TutorialItem {
    private String image_url;
    private String video_url;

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
