/*
 * An activity that shows BmiFragment and BmrFragment as two tabs: a ViewPager holds the fragments
 * and a TabLayout is linked to it. Its toolbar back arrow closes the screen, and an info icon
 * opens a custom dialog. Everything is wired once in onCreate.
 */
package ir.obleren.app.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.obleren.R;
import ir.obleren.app.adapters.ViewPagerAdapter;
import ir.obleren.app.fragment.laboratory.BmiFragment;
import ir.obleren.app.fragment.laboratory.BmrFragment;

public class BmiBmrFragment extends AppCompatActivity {
    private ImageView iv_toolbar_info;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_bmr);

        // The info icon is the only way to open the help dialog.
        iv_toolbar_info = findViewById(R.id.iv_bmiActivity_info);
        iv_toolbar_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogButtonClicked();
            }
        });

        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar's
        // bar and not null.
        Toolbar toolbar = findViewById(R.id.toolar_bmiactivity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes the activity, returning to whatever started it.
                finish();
            }
        });


        setupTablayout();
    }

    private void setupTablayout() {
        ViewPager viewPager = findViewById(R.id.viewPager_labratorActivity);
        // The pager gets its adapter before setupWithViewPager below, so the tabs can be built
        // from the adapter's pages.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tablayout_labratorActivity);
        // Forced left-to-right so tabs keep adapter order whatever the locale's layout direction
        // is.
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Insertion order sets tab order: index 0 is BmiFragment and index 1 is BmrFragment.
        viewPagerAdapter.addFragment(new BmiFragment(), "محاسبه شاخص توده بدنی");
        viewPagerAdapter.addFragment(new BmrFragment(), "محاسبه کالری");
        viewPager.setAdapter(viewPagerAdapter);
    }

    public void showAlertDialogButtonClicked() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_bmi);
        TextView tv_dialog_ok = dialog.findViewById(R.id.tv_dialog_ok);
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel closes the dialog. Nothing is read back from it.
                dialog.cancel();
            }
        });
        dialog.show();
    }


}
