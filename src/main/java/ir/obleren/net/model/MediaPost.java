package ir.obleren.net.model;

import androidx.room.PrimaryKey;

/**
 * A post of getTutorialApi.php (news or recipe) and a row of the tutorial cache. date is the age
 * in minutes as text.
 */
public abstract class MediaPost {
    @PrimaryKey
    private int id;
    private String title;
    private String description;
    private String date;
    private String image_url;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
