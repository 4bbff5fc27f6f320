/*
 * Final registration step: it suggests a target weight from the stored height and gender and
 * pre-fills it. On the button tap it saves the entered value to UserInformation and then posts the
 * whole stored profile to the server. A "confirm" reply marks the session logged in and moves to
 * RegisterExpert. An "error" reply, an empty body or a network failure keeps the user here with a
 * toast. The progress dialog sits in a static field; it is shown before the request and dismissed
 * in each handled callback branch.
 */
package ir.obleren.app.activities.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import ir.obleren.R;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientRegistrationInterface;
import ir.obleren.net.model.UserSave;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserInformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register4Activity extends AppCompatActivity {
    Button btn_next;
    EditText editText_idealweight;
    private int idealWeight;
    /**
     * Static, so it holds the dialog from the most recent tap; the callbacks dismiss whichever
     * instance is stored here when they run.
     */
    public static AlertDialog spotsDialog;
    private SessionManager session;
    /**
     * Built in onCreate from ApiClient's Retrofit instance and used for the one registration
     * request this screen makes.
     */
    public static ApiClientRegistrationInterface registrationInterface;
    private UserInformation userInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register4);
        userInformation = new UserInformation(this);
        session = new SessionManager(this);
        editText_idealweight = findViewById(R.id.et_registerActivity_idealweight);
        btn_next = findViewById(R.id.btn_register4Activity_next);

        registrationInterface = ApiClient.getApiClientNews().create(ApiClientRegistrationInterface.class);

        // Runs after editText_idealweight is looked up, because it writes the suggestion straight
        // into that field.
        suggestIdealWeight();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotsDialog = new SpotsDialog.Builder()
                        .setContext(Register4Activity.this)
                        .setMessage("در حال دریافت اطلاعات ...")
                        .build();
                spotsDialog.show();

                // insertData must run first: the upload reads the ideal weight back from
                // UserInformation, not from the EditText, so swapping these calls would send the
                // previously stored value.
                insertData();
                insertDataToDatabaseOnline();
            }
        });
    }

    // Suggests an ideal weight from the last two digits of the height, adjusted by gender
    private void suggestIdealWeight() {
        // Takes the characters at index 1 and 2 of the stored height, so "175" gives "75"; the
        // string needs at least three characters or substring throws.
        String height = userInformation.getKeyHeight().substring(1, 3);
        if (userInformation.getGender() == 0) {
            // Gender 0 with height "175": 75 - 2 = 73.
            idealWeight = Integer.parseInt(height) - 2;
        } else if (userInformation.getGender() == 1) {
            // Gender 1 with height "175": 75 - 8 = 67. Any other gender leaves idealWeight
            // unchanged, which is 0 on a fresh activity.
            idealWeight = Integer.parseInt(height) - 8;
        }
        editText_idealweight.setText("" + idealWeight);
    }

    private void insertData() {

        // Stores the text exactly as typed, whether or not the user kept the suggestion; no
        // numeric check is made before it is uploaded.
        userInformation.setKeyIdealWeight(editText_idealweight.getText().toString());

    }

    private void insertDataToDatabaseOnline() {

        String name = userInformation.getName();
        String username = userInformation.getKeyUsername();
        String city = userInformation.getKeyCity();
        int age = userInformation.getAge();
        int gender = userInformation.getGender();
        String height = userInformation.getKeyHeight();
        String weight = userInformation.getKeyWeight();
        String waist = userInformation.getKeyWaist();
        String armAround = userInformation.getKeyArmaround();
        String thighLegs = userInformation.getKeyThigLegs();
        // The ideal weight the user confirmed, sent in the idealweight field.
        String confirmedIdealWeight = userInformation.getKeyIdealWeight();
        Long inviteCode = userInformation.getInviteCode();


        // Enqueued asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can show toasts and start activities directly.
        registrationInterface.insertDataToDatabase(name, username, city, age, gender, height, weight, waist, armAround, thighLegs, confirmedIdealWeight, inviteCode).enqueue(new Callback<UserSave>() {
            @Override
            public void onResponse(Call<UserSave> call, Response<UserSave> response) {
                if (response.body() != null) {
                    if (response.body().getResponse_confirm().equals("confirm")) {
                        spotsDialog.dismiss();
                        Toast.makeText(Register4Activity.this, "تبریک!!!‌شما با موفقیت عضو مربی همراه شدید!", Toast.LENGTH_SHORT).show();
                        // The login flag is set only on a confirmed registration, before moving on
                        // to RegisterExpert.
                        Register4Activity.this.session.setLogin(true);
                        Intent intent = new Intent(Register4Activity.this, RegisterExpert.class);
                        startActivity(intent);
                        // finish takes this weight screen off the back stack, so Back from
                        // RegisterExpert does not return here.
                        Register4Activity.this.finish();
                    } else if (response.body().getResponse_confirm().equals("error")) {
                        spotsDialog.dismiss();
                        Toast.makeText(Register4Activity.this, "اخطار!!! لطفا دقایق دیگر تلاش کنید!", Toast.LENGTH_SHORT).show();

                    }
                }
                // A null body (an error status) dismisses the dialog and shows a toast.
                if (response.body()==null){
                    spotsDialog.dismiss();
                    Toast.makeText(Register4Activity.this, "khaliii", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserSave> call, Throwable t) {
                // Transport or parsing failure: the locally stored ideal weight from insertData
                // stays saved and the user can tap again.
                spotsDialog.dismiss();
                Toast.makeText(Register4Activity.this, "خطا! ممکن است اینترنت شما متصل نباشد لطفا اتصال خود را چک کنید!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
