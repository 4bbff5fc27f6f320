/*
 * Validates the form on Next and only then stores it. All eight text fields and a gender must be
 * filled, and the height must have at least three characters. insertData writes the trimmed values
 * into UserInformation before Register4Activity starts, and this screen finishes so Back does not
 * return to it. Nothing is sent to a server here.
 */
package ir.obleren.app.activities.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.obleren.R;
import ir.obleren.storage.preference.UserInformation;

/**
 * Collects a new user's profile into UserInformation, where Register4Activity reads it before
 * uploading.
 */
public class Register2Activity extends AppCompatActivity {
    /**
     * et_inviteCode is the one field not checked for emptiness.
     */
    private EditText et_name, et_city, et_age, et_height, et_weight, et_waist, et_armAround, et_thighLegs, et_inviteCode;
    private RadioGroup rg_gender;
    private Button btn_next;
    private UserInformation userInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        userInformation = new UserInformation(this);
        setupView();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty(et_name) || isEmpty(et_city) || isEmpty(et_age) || isEmpty(et_height) || isEmpty(et_weight)
                        || isEmpty(et_waist) || isEmpty(et_armAround) || isEmpty(et_thighLegs)
                        || rg_gender.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Register2Activity.this, "لطفا همه اطلاعات را وارد کنید!", Toast.LENGTH_SHORT).show();
                } else if (et_height.getText().toString().trim().length() < 3) {
                    // Register4Activity reads the 2nd and 3rd digits of the height.
                    Toast.makeText(Register2Activity.this, "قد را به سانتی متر وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    // Storing first lets Register4Activity find the values when it opens.
                    insertData();
                    startActivity(new Intent(Register2Activity.this, Register4Activity.class));
                    finish();
                }
            }
        });
    }

    private void setupView() {
        et_name = findViewById(R.id.et_register2Activity_name);
        et_city = findViewById(R.id.et_register2Activity_city);
        et_age = findViewById(R.id.et_register2Activity_age);
        et_height = findViewById(R.id.et_register2Activity_height);
        et_weight = findViewById(R.id.et_register2Activity_weight);
        et_waist = findViewById(R.id.et_register2Activity_waist);
        et_armAround = findViewById(R.id.et_register2Activity_armAround);
        et_thighLegs = findViewById(R.id.et_register2Activity_thighLegs);
        et_inviteCode = findViewById(R.id.et_register2Activity_inviteCode);
        rg_gender = findViewById(R.id.rg_register2Activity_gender);
        btn_next = findViewById(R.id.btn_register2Activity_next);
    }

    /**
     * Whitespace alone counts as empty, since the text is trimmed first.
     */
    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    private void insertData() {
        userInformation.setName(et_name.getText().toString().trim());
        userInformation.setCity(et_city.getText().toString().trim());
        // Age is stored as an int, so it is parsed here; the other sizes stay as typed text.
        userInformation.setAge(Integer.parseInt(et_age.getText().toString().trim()));
        // Gender 0 is male and 1 is female, as Register4Activity reads it.
        userInformation.setGender(rg_gender.getCheckedRadioButtonId() == R.id.rb_register2Activity_female ? 1 : 0);
        userInformation.setHeight(et_height.getText().toString().trim());
        userInformation.setWeight(et_weight.getText().toString().trim());
        userInformation.setWaist(et_waist.getText().toString().trim());
        userInformation.setArmARound(et_armAround.getText().toString().trim());
        userInformation.setThighLegs(et_thighLegs.getText().toString().trim());
        // The invite code is optional; an empty field clears it so the request leaves it out.
        String inviteCode = et_inviteCode.getText().toString().trim();
        // A code is stored as a number, e.g. 0042 becomes 42.
        userInformation.setInviteCode(inviteCode.isEmpty() ? null : Long.parseLong(inviteCode));
    }
}
