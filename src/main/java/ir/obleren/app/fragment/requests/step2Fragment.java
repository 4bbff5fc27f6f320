/*
 * Second step of a request flow: the user taps either the cdJustDiet card or the cdGym card, and
 * the choice plus an optional gym time is saved through UserReqestSave before Step3Fragment is
 * pushed. onCreateView wires everything in a fixed order, binding views before the toolbar and the
 * listeners that use them. The card listeners share state with the next button through howTo and
 * isGymSelected: each card tap overwrites both, and the next button reads them to build the saved
 * text. Going back runs through the activity's back press.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ir.obleren.R;
import ir.obleren.storage.preference.UserReqestSave;

public class step2Fragment extends Fragment {
    private View view;
    private Toolbar toolbar;
    private TextInputLayout textInputLayout;
    private CardView cdJustDiet, cdGym;
    private TextView tvJustDiet_title, tvJustDiet_desc, tvGym_desc, tvGym_title;
    private Button btnNext;
    /**
     * Base text set by the last card tap; it stays at its initial value until a card is tapped.
     */
    private String howTo="";
    private EditText etGymTime;
    /**
     * True only when cdGym was the last card tapped; decides whether the gym time is required and
     * appended.
     */
    private boolean isGymSelected=false;
    private UserReqestSave userReqestSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_step2, container, false);
        userReqestSave=new UserReqestSave(getActivity());
        // Must run first: every later call reads fields that this fills, and they would otherwise
        // be null.
        initView();
        setupToolbar();
        clickListinerForCV();
        btnNextAction();
        return view;
    }

    private void btnNextAction() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gym choice with a blank time field blocks navigation and shows the error on
                // etGymTime; the diet choice ignores that field entirely.
                if (isGymSelected && TextUtils.isEmpty(etGymTime.getText().toString())){
                    etGymTime.setError("لطفا ساعت حدودی باشگاه برو بنویسید");
                }else {
                    // keep howTo as the base text so repeated clicks don't append the time again
                    String result = howTo;
                    // For gym, the typed time is concatenated straight onto the prefix, e.g.
                    // typing 18 saves the gym prefix immediately followed by 18; for diet the
                    // prefix alone is saved.
                    if(isGymSelected){
                        result = howTo + etGymTime.getText().toString();
                    }
                    // The value is stored before the transaction; add plus addToBackStack layers
                    // Step3Fragment over this one in the same container, so a back press removes
                    // it and shows this step again with its fields intact.
                    userReqestSave.setHowTo(result);
                ((AppCompatActivity) getRequiredActivity(view)).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container_mainActivity, new Step3Fragment())
                        .addToBackStack(null)
                        .commit();

                }
            }
        });
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity,
     * returning null if the chain ends without one.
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
        cdJustDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped card and its two texts go to Step1Fragment.cdLight, and the other
                // card to cdDark.
                Step1Fragment.cdLight(cdJustDiet,tvJustDiet_title,tvJustDiet_desc);
                Step1Fragment.cdDark(cdGym,tvGym_title,tvGym_desc);
                // Either card enables the next button and gives it the same fixed background
                // color.
                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                // Hiding the time input and clearing isGymSelected means a time typed earlier is
                // neither validated nor saved.
                textInputLayout.setVisibility(View.GONE);
                btnNext.setEnabled(true);
                isGymSelected=false;
                howTo="فقط برنامه غذایی";
            }
        });


        cdGym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Step1Fragment.cdDark(cdJustDiet,tvJustDiet_title,tvJustDiet_desc);
                Step1Fragment.cdLight(cdGym,tvGym_title,tvGym_desc);
                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);
                // Shows the time input, which the next button then requires to be non-empty.
                textInputLayout.setVisibility(View.VISIBLE);
                isGymSelected=true;
                howTo="باشگاه یا ورزش سنگین + ";
            }
        });


    }

    private void initView() {
        toolbar=view.findViewById(R.id.toolbar_step2);
        textInputLayout= view.findViewById(R.id.etInputMaterial_step2Fragment_gymTime);
        cdJustDiet=view.findViewById(R.id.cd_justDiet);
        cdGym=view.findViewById(R.id.cd_step2Fragment_gym);
        tvJustDiet_title=view.findViewById(R.id.tv_step2Fragment_justDietTitle);
        tvJustDiet_desc=view.findViewById(R.id.tv_step2Fragment_justDietDesc);
        tvGym_title=view.findViewById(R.id.tv_step2Fragment_gymTitle);
        tvGym_desc=view.findViewById(R.id.tv_step2Fragment_gymDesc);
        btnNext=view.findViewById(R.id.btn_step2Fragment_next);
        etGymTime=view.findViewById(R.id.et_step2Fragment_gymTime);
    }

    /**
     * Title and color are applied after the toolbar becomes the support action bar, and the
     * navigation listener routes the up arrow to the activity's back press, so it behaves like the
     * system back button.
     */
    private void setupToolbar() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مرحله دوم");
        toolbar.setTitleTextColor(Color.parseColor("#000000"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }
}
