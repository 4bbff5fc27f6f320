package ir.obleren.net.model;

/**
 * The user's profile image path, kept in LocalProfileSharedPref.
 */
public class Profile {
    private String profile;

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
