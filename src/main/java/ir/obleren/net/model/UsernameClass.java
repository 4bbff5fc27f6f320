package ir.obleren.net.model;

/**
 * The signed-in username, as LocalUsernameSharedPref returns it.
 */
public class UsernameClass {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
