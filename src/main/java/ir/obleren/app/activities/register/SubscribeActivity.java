/*
 * Shows the subscription packs the server returns for the current username and sends the chosen
 * pack either down a free-pack path or on to PaymentActivity. onCreate reads the first-open flag,
 * wires the RecyclerView to the adapter with this activity as click listener, then starts the
 * request. The Rx observer toggles a loading layout and, on failure, shows a retry frame whose
 * click runs the request again. On every exit, isFirstOpen decides whether MainActivity is started
 * or a result is handed back to the caller.
 */
package ir.obleren.app.activities.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ir.obleren.R;
import ir.obleren.app.activities.MainActivity;
import ir.obleren.app.activities.PaymentActivity;
import ir.obleren.app.adapters.SubscribeAdapter;
import ir.obleren.app.faq.MainFaqFragment;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.model.SubscribeItem;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.UserInformation;

import java.util.ArrayList;

import retrofit2.Response;

public class SubscribeActivity extends AppCompatActivity implements SubscribeAdapter.onSubscribeListener {

    /**
     * Request code used when starting PaymentActivity for a result.
     */
    public static final int REQUEST_PURCHASE_CODE = 201;
    /**
     * Boolean extra. When true, leaving this screen starts MainActivity instead of only returning
     * a result to the caller.
     */
    public static final String EXTRA_FIRST_OPEN = "extra_first_open";

    private RecyclerView rvSubscribes;
    private SubscribeAdapter subscribeAdapter;
    /**
     * Stays false when the intent has no extras or lacks EXTRA_FIRST_OPEN.
     */
    private boolean isFirstOpen = false;
    /**
     * Retry frame. It is made visible only in onError and hidden again after a successful,
     * non-empty response.
     */
    private FrameLayout flTryConection;
    private FrameLayout flBeforeBuy;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            isFirstOpen = b.getBoolean(EXTRA_FIRST_OPEN, false);
        }

        rvSubscribes = findViewById(R.id.rvSubscribes);
        flTryConection = findViewById(R.id.fl_subscribeActivity_try_connection);
        flBeforeBuy = findViewById(R.id.fl_subscribeActivty_beforeBuy);

        // The listener is registered before any data arrives, so taps on rows loaded later reach
        // onSubscribe below.
        subscribeAdapter = new SubscribeAdapter(this);
        subscribeAdapter.setOnSubscribeListener(this);
        rvSubscribes.setLayoutManager(new LinearLayoutManager(this));
        rvSubscribes.setAdapter(subscribeAdapter);

        // SingleObserver.onSubscribe fires during this call, so showLoading(true) runs at once;
        // setContentView must already have inflated the loading layout.
        requestSubscribe();
        setuptoolbar();
        openBeforeBuyFragment();

    }

    /**
     * Only attaches a click listener here; the FAQ fragment is created when the frame is tapped.
     */
    private void openBeforeBuyFragment() {
        flBeforeBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putInt("checkSubLogin",2);
                MainFaqFragment mainFaqFragment = new MainFaqFragment();
                mainFaqFragment.setArguments(bundle);
                // add keeps this activity's views underneath the fragment, and addToBackStack lets
                // Back pop the fragment before closing the activity.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container_main, mainFaqFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    private void setuptoolbar (){

        Toolbar toolbar= findViewById(R.id.toolar_subscribeActivty);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null at this point because setSupportActionBar was just
        // given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                SubscribeActivity.this.finish();
            }
        });
    }

    /**
     * The call runs on the IO scheduler, and its callbacks are delivered on the main thread, so
     * they can touch views directly.
     */
    private void requestSubscribe() {
        UserInformation information = new UserInformation(this);

        ApiClient.getServices().requestSubscribeList(information.getKeyUsername())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Response<ArrayList<SubscribeItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading(true);
                    }

                    @Override
                    public void onSuccess(Response<ArrayList<SubscribeItem>> response) {
                        showLoading(false);
                        // A non-2xx response or a null body only hides the loader. Items are
                        // appended to the adapter's list rather than replacing it.
                        if (response.isSuccessful() && response.body() != null) {
                            subscribeAdapter.items.addAll(response.body());
                            subscribeAdapter.notifyDataSetChanged();
                            flTryConection.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false);
                        flTryConection.setVisibility(View.VISIBLE);
                        // The listener is reinstalled on every failure. Tapping the frame reruns
                        // the whole request, which shows the loader again.
                        flTryConection.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                requestSubscribe();
                            }
                        });
                    }
                });
    }

    private void showLoading(boolean show) {
        LinearLayout llSubscribeRefreshing = findViewById(R.id.llSubscribeRefreshing);
        if (show)
            llSubscribeRefreshing.setVisibility(View.VISIBLE);
        else
            llSubscribeRefreshing.setVisibility(View.GONE);
    }

    @Override
    public void onSubscribe(SubscribeItem item) {
        // A price of 0 is handled without payment: the pack flag is stored as false and the screen
        // closes. Example: with isFirstOpen true, MainActivity starts; otherwise RESULT_OK goes
        // back to the caller.
        if (item.getPriceInToman() == 0) {
            SecurePreference.getInstance(this).setHasPack(false);
            if (isFirstOpen) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                setResult(RESULT_OK);
            }
            finish();
            // Returning here prevents falling through to the payment intent.
            return;
        }

        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("extra_username", new UserInformation(this).getKeyUsername());
        // getPackId() must be non-null, otherwise toString throws; the id travels as a string.
        i.putExtra("extra_pack_id", item.getPackId().toString());
        startActivityForResult(i, REQUEST_PURCHASE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen's result code is forwarded unchanged. On first open, MainActivity
        // starts whatever that code is.
        setResult(resultCode);
        if (isFirstOpen)
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
