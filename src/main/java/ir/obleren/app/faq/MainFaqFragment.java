/*
 * Shows a screen with two cards, one opening the FAQ screen and one opening the support screen,
 * plus a toolbar whose up arrow goes back. onCreateView inflates the layout, finds the views and
 * reads the integer "checkSubLogin" argument before wiring clicks and the toolbar. That value
 * picks which activity container receives the new screen: 1 targets the main activity container
 * and 2 the bazaar container. Each opened screen is added on top of this one and pushed on the
 * back stack, so back returns here.
 */
package ir.obleren.app.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import ir.obleren.R;
import ir.obleren.app.fragment.SupportFragment;

public class MainFaqFragment extends Fragment {

    private View view;

    private CardView cdFaq, cdAdvice;

    /**
     * Copied from the "checkSubLogin" argument. Only 1 and 2 lead anywhere, and any other value
     * leaves both cards without effect. A fragment created with no arguments bundle throws
     * NullPointerException in onCreateView.
     */
    private int loginKeyValue;

    private Toolbar toolbar;


    /**
     * The framework re-creates fragments through this empty constructor, so input comes only from
     * the arguments bundle.
     */
    public MainFaqFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_faq, container, false);
        // load view
        initView();

        // call bundle function
        loginKeyValue = Objects.requireNonNull(getArguments()).getInt("checkSubLogin");

        // call onclick
        setClickListeners();

        // call toolbar
        setupToolbar();

        return view;


    }


    /**
     * Must run before setClickListeners and setupToolbar, which use these fields.
     */
    private void initView() {
        cdFaq = view.findViewById(R.id.cd_mainFaqFragment_faq);
        cdAdvice = view.findViewById(R.id.cd_mainFaqFragment_advice);
        toolbar = view.findViewById(R.id.toolar_mainFaqFragment);
    }

    private void setClickListeners() {
        cdFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same value chooses the container for both cards; for example, 2 puts the FAQ
                // screen into the bazaar container.
                if (loginKeyValue == 1) {


                    faqFragment faqFragm = new faqFragment();

                    // The cast needs the inflated view's context to be an AppCompatActivity.
                    FragmentManager fm = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // add keeps this fragment underneath instead of replacing it, and
                    // addToBackStack(null) lets back undo the transaction.
                    transaction.add(R.id.fragment_container_mainActivity, faqFragm).addToBackStack(null).commit();


                } else if (loginKeyValue == 2) {


                    faqFragment faqFragm = new faqFragment();

                    FragmentManager fm = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.fragment_container_main_bazaar, faqFragm).addToBackStack(null).commit();


                }
            }
        });


        cdAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (loginKeyValue == 1) {


                    SupportFragment adviceFragment = new SupportFragment();

                    FragmentManager fm = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.fragment_container_mainActivity, adviceFragment).addToBackStack(null).commit();


                } else if (loginKeyValue == 2) {


                    SupportFragment adviceFragment = new SupportFragment();

                    FragmentManager fm = ((AppCompatActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.fragment_container_main_bazaar, adviceFragment).addToBackStack(null).commit();


                }
            }
        });
    }

    /**
     * Makes this toolbar the activity's action bar with an up arrow, which requires getActivity to
     * be an AppCompatActivity.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("مشاوره و پشتیبانی");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
    }


}
