/*
 * Shows a BMI history screen. The last saved BMI and ideal weight come from preferences and are
 * shown with digits passed through MainActivity.replaceArabicNumbers. Every stored BMI record from
 * the SQLite helper is listed in a recycler. An empty-state text appears when the table has no
 * rows. The toolbar back arrow closes the screen, and a more icon opens an info dialog.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.obleren.R;
import ir.obleren.app.adapters.AdapterRVreportbmi;
import ir.obleren.net.model.BMIdatabaseModel;
import ir.obleren.net.model.BMIsharedprefModel;
import ir.obleren.storage.preference.BMisharedprefManager;
import ir.obleren.storage.sqlite.database.BmiDatabaseOpenHelper;

import java.util.List;

public class ReportBmiActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView noDatabaseView;
    private TextView tv_last_bmi;
    private TextView tv_last_idealweight;
    private AdapterRVreportbmi adapterRVreportbmi;
    private BMisharedprefManager bmiPrefManager;
    private BMIsharedprefModel bmiModel;
    private float bmiConvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_bmi);

        noDatabaseView = findViewById(R.id.tv_reportActivity_noDatabaseView);
        tv_last_bmi = findViewById(R.id.tv_reportActivity_last_bmi);
        tv_last_idealweight = findViewById(R.id.tv_reportActivity_last_idealweight);
        bmiPrefManager = new BMisharedprefManager(ReportBmiActivity.this);
        // The saved snapshot is read once here, and the two texts below are not refreshed while
        // the activity stays open.
        bmiModel = bmiPrefManager.getbmipref();

        // Each value is turned into its String.valueOf form first, and that string goes to
        // MainActivity.replaceArabicNumbers for display.
        tv_last_bmi.setText(MainActivity.replaceArabicNumbers(String.valueOf(bmiModel.getBmi())));
        tv_last_idealweight.setText(MainActivity.replaceArabicNumbers(String.valueOf(bmiModel.getIdealWeight())));

        // setupRecyclerView must run before getData, because getData sets the adapter on the
        // recycler that setupRecyclerView looks up.
        setupRecyclerView();
        getData();
        toggleEmptyData();
        setupToolbar();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rv_reportactivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void getData() {
        // A new helper reads the records, and the returned list goes straight into the adapter.
        List<BMIdatabaseModel> bmIdatabaseModelList = new BmiDatabaseOpenHelper(this).getDatas();
        adapterRVreportbmi = new AdapterRVreportbmi(this, bmIdatabaseModelList);
        recyclerView.setAdapter(adapterRVreportbmi);
    }

    public void toggleEmptyData() {
        // Visibility follows the table's row count, queried again here: zero rows show the
        // empty-state text and any rows hide it.
        if (new BmiDatabaseOpenHelper(this).getDataCount() > 0) {
            noDatabaseView.setVisibility(View.GONE);
        } else {
            noDatabaseView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_reportActivity);
        // The toolbar must become the action bar before getSupportActionBar is used below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ImageView iv_reportactivity_more = findViewById(R.id.iv_reportActivity_more);
        iv_reportactivity_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so nothing carries over between taps. The
                // OK text closes it with cancel.
                final Dialog dialog = new Dialog(ReportBmiActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert_report);
                TextView tv_dialogreport_ok = dialog.findViewById(R.id.tv_dialogreport_ok);
                tv_dialogreport_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }

}
