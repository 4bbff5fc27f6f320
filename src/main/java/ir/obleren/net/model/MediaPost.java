package ir.obleren.net.model;

/**
 * A post of getTutorialApi.php (news or recipe) and a row of the tutorial cache. date is the age
 * in minutes as text.
 */
public abstract class MediaPost extends TutorialItem {
    private String date;
    private String image_url;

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
