/*
 * First registration step: the user enters a phone number as username, which is checked locally
 * for shape. The number is then sent with a device address and a Shamsi date to the server's
 * verifyCode call. A "sent" reply opens RegisterSmsVerify with the number in the "username" extra.
 * The two limit replies show a wait message and keep the user on this form. Users SessionManager
 * already reports as logged in are sent straight to MainActivity. The privacy link swaps
 * PrivacyFragment into the screen's container.
 */
package ir.obleren.app.activities.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import dmax.dialog.SpotsDialog;

import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.fragment.PrivacyFragment;
import ir.obleren.app.utils.HelperShamsi;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.client.ApiClientRegistrationInterface;
import ir.obleren.net.model.User;
import ir.obleren.storage.preference.LocalUsernameSharedPref;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserPrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * register step1. get user username.(register)
 * */
public class RegisterActivity extends AppCompatActivity {
    private EditText editText_username;
    private Button btn_next;
    private TextView tv_registerActivity_privacy;
    private UserPrefManager prefManager;
    public static ApiClientRegistrationInterface registrationInterface;
    public static final String KEY_USER_USERNAME = "user_Username";
    /**
     * Static progress dialog; the verifyCode callback dismisses whichever instance was stored here
     * by the last tap.
     */
    public static AlertDialog spotsDialog;
    private SessionManager session;
    public static LocalUsernameSharedPref usernameSharedPref;
    private ApiClientInterface apiClientInterface;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        prefManager = new UserPrefManager(this);
        usernameSharedPref = new LocalUsernameSharedPref(this);

        registrationInterface = ApiClient.getApiClientNews().create(ApiClientRegistrationInterface.class);

        session = new SessionManager(this);
        // finish() does not return from onCreate, so the view lookups and listeners below are
        // still set up before the activity closes.
        if (session.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        editText_username = findViewById(R.id.et_registerActivity_username);
        btn_next = findViewById(R.id.btn_registerActivity_next);
        tv_registerActivity_privacy = findViewById(R.id.tv_registerActivity_privacy);


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one error shows at a
                // time: empty text, then length, then the prefix.
                if (TextUtils.isEmpty(editText_username.getText().toString())) {
                    editText_username.setError("لطفا نام کاربری(شماره تلفن) خود را وارد کنید");
                } else if (editText_username.getText().toString().trim().length() != 11) {
                    editText_username.setError("شماره تلفن باید ۱۱ رقمی باشد");
                } else if (!editText_username.getText().toString().substring(0, 2).equals("09")) {
                    editText_username.setError("شماره تلفن باید ۰۹ شروع شود");
                } else {

                    spotsDialog = new SpotsDialog.Builder()
                            .setContext(RegisterActivity.this)
                            .setMessage("در حال دریافت اطلاعات ...")
                            .build();
                    // Shown before the request starts; each handled reply and onFailure dismiss
                    // it.
                    spotsDialog.show();

                    insertUser();

                }
            }
        });

        coordinatorLayout = findViewById(R.id.coordinator_registerActvity);

        tv_registerActivity_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PrivacyFragment privacyFragment = new PrivacyFragment();
                // addToBackStack(null) lets Back pop the privacy fragment and return to the form
                // instead of closing the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.registerC, privacyFragment).addToBackStack(null).commit();
            }
        });
    }

    private void insertUser() {
        // Sent untrimmed, exactly as typed, and declared final so the callback can forward the
        // same value to the next screen.
        final String username = editText_username.getText().toString();
        String macaddress = MainActivity.getMacAddr();
        String shamsi_register = HelperShamsi.shamsiWithFormatNew(HelperShamsi.shamsi());
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        apiClientInterface.verifyCode(username, macaddress, shamsi_register).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a successful status with a non-null body is examined; a reply string other
                // than the three cases below matches nothing in the switch.
                if (response.isSuccessful() && response.body() != null) {
                    Log.i("console.log", "onResponse: " + response.body().getResponse());
                    switch (response.body().getResponse()) {
                        case "sent": {
                            spotsDialog.dismiss();
                            Intent intent = new Intent(RegisterActivity.this, RegisterSmsVerify.class);
                            // The key "username" must match the one RegisterSmsVerify reads from
                            // its intent extras, or that screen sends a null username.
                            intent.putExtra("username", username);
                            startActivity(intent);
                            // finish removes this form from the back stack once the code has been
                            // sent.
                            finish();
                            break;
                        }
                        // Both limit replies keep the user on this form with a wait message; the
                        // same number can be submitted again later.
                        case "limit_kotah": {
                            spotsDialog.dismiss();
                            Toast.makeText(RegisterActivity.this, "خطا! لطفا ۲ دقیقه دیگر تلاش کنید!", Toast.LENGTH_LONG).show();
                            break;
                        }
                        case "limit_full": {
                            spotsDialog.dismiss();
                            Toast.makeText(RegisterActivity.this, "خطا! در مدت کوتاهی تعداد درخواست زیادی ارسال کرده اید،لطفا ۱۵ دقیقه دیگر تلاش کنید!", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // The dialog is closed first so the user can retry after the network error toast.
                spotsDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "خطا! ممکن است اینترنت شما متصل نباشد لطفا اتصال خود را چک کنید!", Toast.LENGTH_SHORT).show();
                Log.i("log", t.toString());
            }
        });
    }

}
