/*
 * Asks whether the user has a food allergy, using the same two-card pattern as the illness step: a
 * no card and a yes card, with yes revealing a text field that must be filled. Clicking next joins
 * the chosen card's prefix with the typed text when yes is chosen, stores the result as the
 * allergy in UserReqestSave and adds Step4_1Fragment on top with a back-stack entry. isYesSelected
 * and strAlergy carry the latest card choice from the card listeners to the next button. Card
 * colors come from Step1Fragment's static cdLight and cdDark.
 */
package ir.obleren.app.fragment.requests;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ir.obleren.R;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.UserSave;
import ir.obleren.storage.preference.UserPrefManager;
import ir.obleren.storage.preference.UserReqestSave;

public class Step4Fragment extends Fragment {
    private View view;
    private Toolbar toolbar;
    private TextInputLayout textInputLayout;
    private Button btnNext;
    private CardView cdNo, cdYes;
    private TextView tvNo_title, tvNo_desc, tvYes_title, tvYesdesc;
    private EditText etYes;
    private UserReqestSave userReqestSave;
    /**
     * True only while the yes card is the current choice; it controls both the required-field
     * check and whether typed text is appended.
     */
    private boolean isYesSelected = false;
    /**
     * Prefix from the last card tap, overwritten on each tap; empty text until a card is tapped.
     */
    private String strAlergy = "";

    private ApiClientInterface apiClientInterface;
    private UserPrefManager userPrefManager;
    private UserSave userSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated unattached; the fragment manager adds the returned view to the container.
        view = inflater.inflate(R.layout.fragment_step4, container, false);

        userReqestSave =new UserReqestSave(getActivity());

        // Fills the fields that setupToolbar and both listener methods dereference, so it must run
        // first.
        initView();

        setupToolbar();

        clickListinerForCV();

        btnNextAction();
        return view;
    }

    private void btnNextAction() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes choice needs text; setError marks the field and no transaction
                // runs, so the user stays on this step. Text made only of spaces is non-empty and
                // passes.
                if (isYesSelected && TextUtils.isEmpty(etYes.getText().toString())) {
                    etYes.setError("لطفا نام غذایی که به آن حساسیت دارید را بنویسید");
                } else {

                    // build the saved text locally so returning to this step doesn't append the input twice
                    String allergy = strAlergy;
                    // Example: yes with typed text "nuts" stores the yes prefix followed by
                    // "nuts"; no stores only the no label, even if the hidden field still holds
                    // text.
                    if (isYesSelected) allergy=strAlergy+etYes.getText().toString();
                    userReqestSave.setAllergy(allergy);

                    ((AppCompatActivity) getRequiredActivity(v)).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container_mainActivity, new Step4_1Fragment())
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }

    /**
     * Walks getBaseContext through the ContextWrapper chain to the first Activity, returning null
     * when the chain ends without one.
     */
    private Activity getRequiredActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void clickListinerForCV() {
        // The no and yes listeners style the cards in opposite ways, so exactly one card is
        // highlighted after any tap.
        cdNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1Fragment.cdLight(cdNo, tvNo_title, tvNo_desc);
                Step1Fragment.cdDark(cdYes, tvYes_title, tvYesdesc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                // Hiding the wrapper keeps the field's text, but btnNextAction ignores it while
                // isYesSelected is false.
                textInputLayout.setVisibility(View.GONE);

                btnNext.setEnabled(true);
                isYesSelected = false;
                strAlergy="هیچ آلرژی ندارم";
            }
        });
        cdYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1Fragment.cdDark(cdNo, tvNo_title, tvNo_desc);
                Step1Fragment.cdLight(cdYes, tvYes_title, tvYesdesc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                // Shown only for yes, matching the check in btnNextAction.
                textInputLayout.setVisibility(View.VISIBLE);
                isYesSelected = true;
                // Ends with a plus and a space so the allergy text typed by the user follows it
                // directly.
                strAlergy="آلرژی و حساسیت دارم + ";
            }
        });
    }

    /**
     * Ids come from fragment_step4; visibility is toggled on the TextInputLayout while text is
     * read from etYes.
     */
    private void initView() {
        toolbar = view.findViewById(R.id.toolbar_step4);
        textInputLayout = view.findViewById(R.id.etInputMaterial_step4Fragment_yes);
        cdNo = view.findViewById(R.id.cd_step4_no);
        cdYes = view.findViewById(R.id.cd_step4Fragment_yes);

        tvNo_title = view.findViewById(R.id.tv_step4Fragment_noTitle);
        tvNo_desc = view.findViewById(R.id.tv_step4Fragment_noDesc);
        tvYes_title = view.findViewById(R.id.tv_step4Fragment_yesTitle);
        tvYesdesc = view.findViewById(R.id.tv_step4Fragment_yesDesc);

        btnNext = view.findViewById(R.id.btn_step4Fragment_next);
        etYes = view.findViewById(R.id.et_step4Fragment_yes);
    }

    /**
     * Installs this step's toolbar as the activity's support action bar with an up arrow,
     * replacing the previous step's toolbar.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مرحله چهارم");
        toolbar.setTitleTextColor(Color.parseColor("#000000"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the system back button: pops the latest back-stack entry and returns to
                // the illness step.
                getActivity().onBackPressed();
            }
        });
    }
}
