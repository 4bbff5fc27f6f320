// Stand-in for the in-app billing helper's purchase record; only IabHelper makes one, and only for a test.
package ir.obleren.app.utils.iab;

public class Purchase {

    private final String sku;
    private final String token;

    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
