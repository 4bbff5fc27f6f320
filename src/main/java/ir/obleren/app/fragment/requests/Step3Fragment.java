/*
 * Asks whether the user has an illness or special body condition with a no card and a yes card;
 * yes reveals a text field that must be filled before moving on. Clicking next builds the illness
 * text from the chosen card's prefix, adding the typed text only when yes is chosen, stores it in
 * UserReqestSave and adds Step4Fragment on top with a back-stack entry. Card styling reuses
 * Step1Fragment's static cdLight and cdDark. isBimariSelected and strIllness are shared between
 * the card listeners and the next button and record the latest choice.
 */
package ir.obleren.app.fragment.requests;

import android.app.Activity;
import android.app.AlertDialog;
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
import ir.obleren.storage.preference.UserReqestSave;

public class Step3Fragment extends Fragment {
    private View view;
    private Toolbar toolbar;
    private TextInputLayout textInputLayout;
    private Button btnNext;
    private CardView cdNo, cdYes;
    private TextView tvNo_title, tvNo_desc, tvYes_title, tvYesdesc;
    private EditText etYes;
    private UserReqestSave userReqestSave;
    /**
     * True only while yes is the current choice; it decides both whether the text field is
     * required and whether its text is appended.
     */
    private boolean isBimariSelected = false;
    /**
     * Prefix set by the last card tap; empty until a card is tapped.
     */
    private String strIllness ="";

    public static AlertDialog spotsDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager places the returned view in the
        // container.
        view = inflater.inflate(R.layout.fragment_step3, container, false);

        userReqestSave =new UserReqestSave(getActivity());

        // Has to come before setupToolbar and the listener setup, which use the fields it assigns.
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

                // Only the yes choice requires text; setError marks the field and skips
                // navigation, so the user stays on this step. TextUtils.isEmpty checks only for
                // zero length, so text made only of spaces passes.
                if (isBimariSelected && TextUtils.isEmpty(etYes.getText().toString())) {
                    etYes.setError("لطفا نوع بیماری یا شرایط خاص بدن خود را بنویسید");
                } else {

                    // build the saved text locally so returning to this step doesn't append the input twice
                    String illness = strIllness;
                    // Example: choosing yes and typing X stores the yes prefix followed directly
                    // by X; choosing no stores only the no label, whatever the field still holds.
                    if (isBimariSelected) illness=strIllness+etYes.getText().toString();
                    userReqestSave.setIllness(illness);

                    ((AppCompatActivity) getRequiredActivity(v)).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container_mainActivity, new Step4Fragment())
                            .addToBackStack(null)
                            .commit();
                }

            }
        });
    }

    /**
     * Same lookup as in Step1Fragment: follows getBaseContext through wrappers until it reaches an
     * Activity, returning null if none is found.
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
        cdNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1Fragment.cdLight(cdNo, tvNo_title, tvNo_desc);
                Step1Fragment.cdDark(cdYes, tvYes_title, tvYesdesc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                // Hiding the field keeps its text, but that text is ignored while isBimariSelected
                // is false.
                textInputLayout.setVisibility(View.GONE);

                btnNext.setEnabled(true);
                isBimariSelected = false;
                strIllness="هیچ بیماری خاصی ندارم";
            }
        });
        cdYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1Fragment.cdDark(cdNo, tvNo_title, tvNo_desc);
                Step1Fragment.cdLight(cdYes, tvYes_title, tvYesdesc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                // The field is visible only while yes is selected, matching the validation in
                // btnNextAction.
                textInputLayout.setVisibility(View.VISIBLE);
                isBimariSelected = true;
                // Ends with a plus and a space so the typed text follows it directly when the two
                // are joined.
                strIllness="بیماری خاصی دارم + ";
            }
        });
    }

    /**
     * Ids come from fragment_step3; the text field and its TextInputLayout wrapper are looked up
     * separately because visibility is toggled on the wrapper and text is read from the field.
     */
    private void initView() {
        toolbar = view.findViewById(R.id.toolbar_step3);
        textInputLayout = view.findViewById(R.id.etInputMaterial_step3Fragment_yes);
        cdNo = view.findViewById(R.id.cd_step3_no);
        cdYes = view.findViewById(R.id.cd_step3Fragment_yes);

        tvNo_title = view.findViewById(R.id.tv_step3Fragment_noTitle);
        tvNo_desc = view.findViewById(R.id.tv_step3Fragment_noDesc);
        tvYes_title = view.findViewById(R.id.tv_step3Fragment_yesTitle);
        tvYesdesc = view.findViewById(R.id.tv_step3Fragment_yesDesc);

        btnNext = view.findViewById(R.id.btn_step3Fragment_next);
        etYes = view.findViewById(R.id.et_step3Fragment_yes);
    }

    /**
     * Makes this step's toolbar the activity's support action bar with an up arrow, replacing the
     * one the previous step installed.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مرحله سوم");
        toolbar.setTitleTextColor(Color.parseColor("#000000"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the system back button, popping the latest back-stack entry so the
                // previous step's view shows again.
                getActivity().onBackPressed();
            }
        });
    }
}
