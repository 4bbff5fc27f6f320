package ir.obleren.net.model;

/**
 * Answer of insertData.php: response_confirm is "confirm" or "error".
 */
public class UserSave {
    private String response_confirm;

    public String getResponse_confirm() {
        return response_confirm;
    }
}
