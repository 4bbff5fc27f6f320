/*
 * Shows today's step count and keeps it current while the view exists, and lets the user start or
 * stop the pedometer service. The count is read from the health database when the view is created,
 * and it then rises by one for each local broadcast with the pedometer action. The toggle mirrors
 * whether HealthService has an instance and sends start or stop requests to it. The receiver is
 * registered in onViewCreated and removed in onDestroyView.
 */
package ir.obleren.app.fragment.laboratory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.obleren.R;
import ir.obleren.core.pedometer.database.HealthDatabase;
import ir.obleren.core.pedometer.database.StepTableHelper;
import ir.obleren.core.pedometer.services.HealthService;

import java.util.Date;

public class StepCounterFragment extends Fragment {

    //--------------- pedometer step counter ----------------
    private TextView tvStepCounter;
    private ToggleButton btnStepSwitcher;
    /**
     * Count held in memory for the screen: it starts from today's stored value and is then raised
     * only by received broadcasts.
     */
    private int stepsCount;
    private HealthDatabase database;
    private BroadcastReceiver stepsReceiver;
    //-------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_stepcounter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //--------------- pedometer step counter ----------------
        stepsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stepsCount++;
                tvStepCounter.setText(String.valueOf(stepsCount));
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process that match
        // this action.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(stepsReceiver,
                        new IntentFilter("ir.fastfit.pedometer"));

        tvStepCounter = view.findViewById(R.id.tvStepCounter);
        btnStepSwitcher = view.findViewById(R.id.btnStepSwitcher);

        // get today info from database
        database = HealthDatabase.getInstance(getContext());
        // Reads the stored count for the current date through the shared database instance.
        stepsCount = StepTableHelper.getStepCount(new Date(System.currentTimeMillis()),
                database.getReadableDatabase());

        tvStepCounter.setText(String.valueOf(stepsCount));
        // Set before the listener is attached, so showing the service's current state does not
        // start or stop it.
        btnStepSwitcher.setChecked(HealthService.isInstanceCreated());


        btnStepSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Intent intent = new Intent(getContext(), HealthService.class);
                if (isChecked) {
                    // The action tells the service that a start was requested.
                    intent.setAction("step_service_start");
                    getContext().startService(intent);
                } else {
                    intent.setAction("step_service_stop");
                    // stopService ends the service whatever action the intent carries.
                    getContext().stopService(intent);
                }
            }
        });
        //-----------------------------------------------------------------------
    }

    @Override
    public void onDestroyView() {

        // Pairs with the registration in onViewCreated, so steps stop being counted once the
        // view is destroyed; a new view registers its own receiver.
        super.onDestroyView();

        //--------------- pedometer step counter ----------------
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stepsReceiver);
        //--------------------------------------------------------------------------------
    }
}
