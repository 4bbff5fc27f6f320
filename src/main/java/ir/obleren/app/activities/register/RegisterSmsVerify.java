/*
 * Second registration step: the user types the SMS code. It is sent to the server's register call
 * with the username passed in by RegisterActivity and the device's Pushe ID. "true_newuser"
 * continues to Register2Activity, "true_olduser" goes to MainActivity and "false" shows a
 * wrong-code toast. On both success paths the session is marked logged in, the username is stored
 * in UserInformation and a separate request deletes the code on the server. onCreate must call
 * setupView before btnFunction, which uses the button setupView looks up.
 */
package ir.obleren.app.activities.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ronash.pushe.Pushe;

import dmax.dialog.SpotsDialog;

import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.User;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserInformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterSmsVerify extends AppCompatActivity {
    private UserInformation userInformation;
    private Button btn_next;
    private EditText et_verify;
    private String username;
    private ApiClientInterface apiClientInterface;
    private SessionManager session;
    /**
     * Static progress dialog, shown on tap and dismissed by the register callback.
     */
    public static AlertDialog spotsDialog;
    public static final String KEY_USER_USERNAME = "user_Username";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_sms_verify);
        session = new SessionManager(this);
        userInformation = new UserInformation(this);
        // setupView must run first: btnFunction attaches a listener to btn_next, which is null
        // until setupView assigns it.
        setupView();
        btnFunction();
    }

    private void btnFunction() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked here; the code's length and value are judged by the
                // server's reply.
                if (TextUtils.isEmpty(et_verify.getText().toString())) {
                    et_verify.setError("لطفا کد تایید را وارد کنید");
                } else {

                    spotsDialog = new SpotsDialog.Builder()
                            .setContext(RegisterSmsVerify.this)
                            .setMessage("در حال دریافت اطلاعات ...")
                            .build();
                    spotsDialog.show();

                    fetchandRegister();
                }
            }
        });
    }


    private void fetchandRegister() {

        // Read on each tap; without extras the username field keeps its previous value, null on
        // first use, and that value is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            username = bundle.getString("username");
        }

        // Identifier from the Pushe library, sent with the code in the register request.
        String pusheId = Pushe.getPusheId(this);
        String receivedVerifyCode = et_verify.getText().toString();

        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        apiClientInterface.register(username, receivedVerifyCode, pusheId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // An unsuccessful status or an empty body matches none of the branches below.
                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().getResponse().equals("true_newuser")) {
                        session.setLogin(true);
                        spotsDialog.dismiss();
                        // deleteVerifyCode reads the username field assigned at the top of
                        // fetchandRegister, so it sees the same number that was just verified.
                        deleteVerifyCode();
                        userInformation.setUsername(username);
                        startActivity(new Intent(RegisterSmsVerify.this, Register2Activity.class));
                        finish();
                    } else if (response.body().getResponse().equals("true_olduser")) {

                        session.setLogin(true);
                        userInformation.setUsername(username);
                        spotsDialog.dismiss();
                        deleteVerifyCode();
                        startActivity(new Intent(RegisterSmsVerify.this, MainActivity.class));
                        finish();

                    } else if (response.body().getResponse().equals("false")) {
                        spotsDialog.dismiss();
                        Toast.makeText(RegisterSmsVerify.this, "خطا! کد تایید اشتباه وارد شده است!", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                spotsDialog.dismiss();
                Toast.makeText(RegisterSmsVerify.this, "خطا! ممکن است اینترنت شما متصل نباشد لطفا اتصال خود را چک کنید!", Toast.LENGTH_LONG).show();
            }
        });


    }

    private void deleteVerifyCode() {
        // Reassigns the shared apiClientInterface field; the register call is already enqueued, so
        // replacing the field does not affect it.
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        // The reply body and any failure are ignored, and the activity may already have finished
        // when this request completes.
        apiClientInterface.deleteVerifyCode(username).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    response.body();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    private void setupView() {
        et_verify = findViewById(R.id.et_registerSmsVerify_verify);
        btn_next = findViewById(R.id.btn_registerSmsVerify_next);
    }

}
