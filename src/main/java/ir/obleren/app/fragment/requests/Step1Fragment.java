/*
 * Shows four diet-goal cards; tapping one highlights it, dims the other three, enables the next
 * button and records a fixed label for that choice in dietType. Clicking next writes that label
 * into UserReqestSave and adds step2Fragment above this one in the activity's fragment container,
 * with a back-stack entry so back returns here. onCreateView wires everything in a fixed order:
 * inflate, create the storage helper, look up views, configure the toolbar, then attach the
 * listeners. The static cdLight and cdDark helpers hold the card styling and are reused by the
 * later steps.
 */
package ir.obleren.app.fragment.requests;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import ir.obleren.R;
import ir.obleren.storage.preference.UserReqestSave;

public class Step1Fragment extends Fragment {
    private View view;
    private Toolbar toolbar;
    private Button btnNext;
    private CardView cdWStabilization, cdWL, cdWG, cdGym;

    private TextView tvWS_title, tvWL_title, tvWG_title, tvGym_title;
    private TextView tvWS_desc, tvWL_desc, tvWG_desc, tvGym_desc;

    private UserReqestSave userReqestSave;
    /**
     * Label of the most recently tapped card; each tap overwrites it instead of appending, and it
     * stays empty until some card is tapped.
     */
    private String dietType = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_step1, container, false);

        // Built from the hosting activity on every view creation; it receives the chosen diet type
        // only when next is clicked.
        userReqestSave = new UserReqestSave(getActivity());

        // Must run before the calls below, since setupToolbar and both listener methods
        // dereference the fields that initView fills from the inflated view.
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

                // The label is stored only here, at navigation time, so tapping cards and then
                // leaving with back never changes the saved value; if next fires before any card
                // tap, empty text is saved.
                userReqestSave.setDietType(dietType);

                ((AppCompatActivity) getRequiredActivity(v)).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container_mainActivity, new step2Fragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    /**
     * All four listeners follow one pattern, one cdLight call for the tapped card and cdDark for
     * the other three, so exactly one card is highlighted at a time; a new card needs its own
     * listener plus a cdDark call in every other listener.
     */
    private void clickListinerForCV() {
        cdWStabilization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cdLight(cdWStabilization, tvWS_title, tvWS_desc);
                cdDark(cdWL, tvWL_title, tvWL_desc);
                cdDark(cdWG, tvWG_title, tvWG_desc);
                cdDark(cdGym, tvGym_title, tvGym_desc);

                // Each card tap reapplies the active color and enabled state, so repeated taps or
                // switching between cards leave the button in the same state.
                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                // This literal text is the stored value, so editing it changes what is saved for
                // the user's choice.
                dietType = "تثبیت وزن";

            }
        });
        cdWL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cdDark(cdWStabilization, tvWS_title, tvWS_desc);
                cdLight(cdWL, tvWL_title, tvWL_desc);
                cdDark(cdWG, tvWG_title, tvWG_desc);
                cdDark(cdGym, tvGym_title, tvGym_desc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                dietType = "کاهش وزن";

            }
        });
        cdWG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cdDark(cdWStabilization, tvWS_title, tvWS_desc);
                cdDark(cdWL, tvWL_title, tvWL_desc);
                cdLight(cdWG, tvWG_title, tvWG_desc);
                cdDark(cdGym, tvGym_title, tvGym_desc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                dietType = "افزایش وزن";

            }
        });
        cdGym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cdDark(cdWStabilization, tvWS_title, tvWS_desc);
                cdDark(cdWL, tvWL_title, tvWL_desc);
                cdDark(cdWG, tvWG_title, tvWG_desc);
                cdLight(cdGym, tvGym_title, tvGym_desc);

                btnNext.setBackgroundColor(Color.parseColor("#075f9c"));
                btnNext.setEnabled(true);

                dietType = "فقط مخصوص باشگاه";

            }
        });
    }

    /**
     * Public and static so Step3Fragment and Step4Fragment reuse it; the selected style is a
     * colored card background with white title and description text.
     */
    public static void cdLight(CardView cardView, TextView tvTitle, TextView tvDesc) {
        cardView.setCardBackgroundColor(Color.parseColor("#FF039BE5"));
        tvTitle.setTextColor(Color.parseColor("#ffffff"));
        tvDesc.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Sets the card background, title color and description color back, the same three properties
     * cdLight changes, so a card can switch between the two styles any number of times.
     */
    public static void cdDark(CardView cardView, TextView tvTitle, TextView tvDesc) {
        cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        tvTitle.setTextColor(Color.parseColor("#1985d0"));
        tvDesc.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Every id comes from the fragment_step1 layout; a missing id gives null here and fails at
     * first use in setupToolbar or the listeners.
     */
    private void initView() {
        toolbar = view.findViewById(R.id.toolbar_step1);
        cdWStabilization = view.findViewById(R.id.cd_weightStabilization);
        cdWL = view.findViewById(R.id.cd_weightLose);
        cdWG = view.findViewById(R.id.cd_weightGain);
        cdGym = view.findViewById(R.id.cd_gym);

        tvWS_title = view.findViewById(R.id.tv_step1Fragment_wsTitle);
        tvWL_title = view.findViewById(R.id.tv_step1Fragment_lwTitle);
        tvWG_title = view.findViewById(R.id.tv_step1Fragment_gwTitle);
        tvGym_title = view.findViewById(R.id.tv_step1Fragment_gymTitle);

        tvWS_desc = view.findViewById(R.id.tv_step1Fragment_wsDesc);
        tvWL_desc = view.findViewById(R.id.tv_step1Fragment_lwDesc);
        tvWG_desc = view.findViewById(R.id.tv_step1Fragment_gwDesc);
        tvGym_desc = view.findViewById(R.id.tv_step1Fragment_gymDesc);

        btnNext = view.findViewById(R.id.btn_step1Fragment_next);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity, because
     * a view's context can be a wrapper around the activity; returns null if the chain ends
     * without one.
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

    /**
     * Installs the toolbar as the activity's support action bar, so each step that runs this
     * replaces the action bar; getSupportActionBar is called only after setSupportActionBar so it
     * refers to this toolbar.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مرحله اول");
        toolbar.setTitleTextColor(Color.parseColor("#000000"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation arrow behaves like the system back button, which pops
                // the latest back-stack entry when one exists.
                getActivity().onBackPressed();
            }
        });
    }
}
