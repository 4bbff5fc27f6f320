/*
 * Loads the stored profile into the form. On Save, once every field is filled, it shows a progress
 * dialog and starts editPersonal; each step's EditCallback starts the next step from onSaved.
 * spotsDialog is the state the steps share: it is built anew for each Save and dismissed by the
 * last step or by the first error or failure. Tapping the picture opens ImagePickerActivity, and
 * its result comes back through onActivityResult, which shows the image and uploads it on its own,
 * without the dialog or the chain.
 */
package ir.obleren.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import dmax.dialog.SpotsDialog;

import ir.obleren.R;
import ir.obleren.app.utils.ImagePickerActivity;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.User;
import ir.obleren.storage.preference.UserInformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the user's profile. The personal details, body sizes and ideal weight are sent in turn,
 * and each part is stored in UserInformation once the server has taken it. The profile picture is
 * sent as soon as it is picked.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * Marks the picker's result in onActivityResult; any other request code is passed over.
     */
    private static final int REQUEST_IMAGE = 100;
    private EditText et_name, et_city, et_age, et_height, et_weight, et_waist, et_armAround, et_thighLegs, et_idealWeight;
    private RadioGroup rg_gender;
    private ImageView iv_profile;
    private Button btn_save;
    private AlertDialog spotsDialog;
    private UserInformation userInformation;
    private ApiClientInterface apiClientInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        userInformation = new UserInformation(this);
        // One service instance serves the three profile steps and the picture upload.
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        setupView();
        // fillView writes into the views that setupView looks up, so it must come second.
        fillView();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked trimmed, so spaces alone count as empty; gender is not
                // checked because fillView always checks one of the two buttons.
                if (isEmpty(et_name) || isEmpty(et_city) || isEmpty(et_age) || isEmpty(et_height) || isEmpty(et_weight)
                        || isEmpty(et_waist) || isEmpty(et_armAround) || isEmpty(et_thighLegs) || isEmpty(et_idealWeight)) {
                    Toast.makeText(EditActivity.this, "لطفا همه اطلاعات را وارد کنید!", Toast.LENGTH_SHORT).show();
                } else {
                    spotsDialog = new SpotsDialog.Builder()
                            .setContext(EditActivity.this)
                            .setMessage("در حال ارسال اطلاعات ...")
                            .build();
                    spotsDialog.show();
                    editPersonal();
                }
            }
        });

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditActivity.this, ImagePickerActivity.class);
                // Asks for a gallery image cropped to a locked 1:1 ratio and scaled to at most 500
                // by 500 pixels.
                intent.putExtra(ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION, ImagePickerActivity.REQUEST_GALLERY_IMAGE);
                intent.putExtra(ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO, true);
                intent.putExtra(ImagePickerActivity.INTENT_ASPECT_RATIO_X, 1);
                intent.putExtra(ImagePickerActivity.INTENT_ASPECT_RATIO_Y, 1);
                intent.putExtra(ImagePickerActivity.INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, true);
                intent.putExtra(ImagePickerActivity.INTENT_BITMAP_MAX_WIDTH, 500);
                intent.putExtra(ImagePickerActivity.INTENT_BITMAP_MAX_HEIGHT, 500);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
    }

    private void setupView() {
        et_name = findViewById(R.id.et_editActivity_name);
        et_city = findViewById(R.id.et_editActivity_city);
        et_age = findViewById(R.id.et_editActivity_age);
        et_height = findViewById(R.id.et_editActivity_height);
        et_weight = findViewById(R.id.et_editActivity_weight);
        et_waist = findViewById(R.id.et_editActivity_waist);
        et_armAround = findViewById(R.id.et_editActivity_armAround);
        et_thighLegs = findViewById(R.id.et_editActivity_thighLegs);
        et_idealWeight = findViewById(R.id.et_editActivity_idealWeight);
        rg_gender = findViewById(R.id.rg_editActivity_gender);
        iv_profile = findViewById(R.id.iv_editActivity_profile);
        btn_save = findViewById(R.id.btn_editActivity_save);
    }

    private void fillView() {
        et_name.setText(userInformation.getName());
        et_city.setText(userInformation.getKeyCity());
        et_age.setText(String.valueOf(userInformation.getAge()));
        et_height.setText(userInformation.getKeyHeight());
        et_weight.setText(userInformation.getKeyWeight());
        et_waist.setText(userInformation.getKeyWaist());
        et_armAround.setText(userInformation.getKeyArmaround());
        et_thighLegs.setText(userInformation.getKeyThigLegs());
        et_idealWeight.setText(userInformation.getKeyIdealWeight());
        // A stored gender of 1 checks female; every other value, 0 included, checks male.
        rg_gender.check(userInformation.getGender() == 1 ? R.id.rb_editActivity_female : R.id.rb_editActivity_male);
    }

    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * The values are read into finals when the step runs, so onSaved stores exactly what was sent,
     * even if a field changes meanwhile.
     */
    private void editPersonal() {
        final String name = text(et_name);
        final String city = text(et_city);
        final int age = Integer.parseInt(text(et_age));
        final String height = text(et_height);
        final String weight = text(et_weight);
        // Same encoding that fillView reads: 1 for female, 0 for male.
        final int gender = rg_gender.getCheckedRadioButtonId() == R.id.rb_editActivity_female ? 1 : 0;
        // The second argument names the part being edited: personal here, body and idealweight in
        // the next steps.
        apiClientInterface.edti_personal(userInformation.getKeyUsername(), "personal", name, city, age, height, weight, gender)
                .enqueue(new EditCallback() {
                    @Override
                    void onSaved() {
                        userInformation.setName(name);
                        userInformation.setCity(city);
                        userInformation.setAge(age);
                        userInformation.setHeight(height);
                        userInformation.setWeight(weight);
                        userInformation.setGender(gender);
                        // The next part is sent only after this one is stored; a failure here
                        // leaves body and ideal weight unsent.
                        editBody();
                    }
                });
    }

    private void editBody() {
        // These fields are read when the personal step succeeds, not when Save was tapped.
        final String waist = text(et_waist);
        final String armAround = text(et_armAround);
        final String thighLegs = text(et_thighLegs);
        apiClientInterface.edit_body(userInformation.getKeyUsername(), "body", waist, armAround, thighLegs)
                .enqueue(new EditCallback() {
                    @Override
                    void onSaved() {
                        userInformation.setWaist(waist);
                        userInformation.setArmARound(armAround);
                        userInformation.setThighLegs(thighLegs);
                        editIdealWeight();
                    }
                });
    }

    private void editIdealWeight() {
        final String idealWeight = text(et_idealWeight);
        apiClientInterface.edit_idealweight(userInformation.getKeyUsername(), "idealweight", idealWeight)
                .enqueue(new EditCallback() {
                    @Override
                    void onSaved() {
                        userInformation.setKeyIdealWeight(idealWeight);
                        // The last step is the only success path that closes the dialog, and
                        // finish leaves the screen; on any error the screen stays open with the
                        // edits in place.
                        spotsDialog.dismiss();
                        Toast.makeText(EditActivity.this, "اطلاعات شما با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Any answer but "error" counts as saved. An error or a failure stops the chain, so the parts
     * already saved stay saved.
     */
    private abstract class EditCallback implements Callback<User> {
        abstract void onSaved();

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            // Success needs a 2xx status, a parsed body and a response field other than error;
            // e.g. a body whose response is null still counts as saved.
            if (response.isSuccessful() && response.body() != null && !"error".equals(response.body().getResponse())) {
                onSaved();
            } else {
                // The chain stops here: onSaved is not called, so no later step runs and nothing
                // more is stored.
                spotsDialog.dismiss();
                Toast.makeText(EditActivity.this, "اخطار!!! لطفا دقایق دیگر تلاش کنید!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            // Retrofit calls this when no response arrives, as on a network error, and the chain
            // ends just as for an error answer.
            spotsDialog.dismiss();
            Toast.makeText(EditActivity.this, "خطا! ممکن است اینترنت شما متصل نباشد لطفا اتصال خود را چک کنید!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick, another request code or a missing intent.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(ImagePickerActivity.RESULT_PATH);
            try {
                // Reads the picked image back from the returned Uri; the picker has already capped
                // its size.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                iv_profile.setImageBitmap(bitmap);
                // The upload starts at once and apart from Save, so the picture is sent even if
                // the other edits are never saved.
                uploadProfile(bitmap);
            } catch (IOException e) {
                // If the image cannot be read, the view keeps the old picture and nothing is
                // uploaded.
                e.printStackTrace();
            }
        }
    }

    private void uploadProfile(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG close to the bitmap; Base64.DEFAULT wraps the text into
        // lines, and the whole string goes in one request.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        String image = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        apiClientInterface.uploadProfile(userInformation.getKeyUsername(), image).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only an exact upload_ok counts as sent; an HTTP error leaves the body null and
                // so shows the retry toast.
                if (response.body() != null && "upload_ok".equals(response.body().getResponse())) {
                    Toast.makeText(EditActivity.this, "عکس پروفایل شما ارسال شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditActivity.this, "مشکلی پیش آمده است مجددا تلاش کنید.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Nothing is stored locally for the picture, so after a failed upload the picture
                // only needs to be picked again.
                Toast.makeText(EditActivity.this, "خطا! ممکن است اینترنت شما متصل نباشد لطفا اتصال خود را چک کنید!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
