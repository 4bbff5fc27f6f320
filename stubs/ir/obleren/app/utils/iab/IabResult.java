// Stand-in for the in-app billing helper's result: the response code of one billing call.
package ir.obleren.app.utils.iab;

public class IabResult {

    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
