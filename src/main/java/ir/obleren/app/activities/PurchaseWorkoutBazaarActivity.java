/*
 * Lets the user buy a workout package through an in-app billing helper. onCreate starts billing
 * setup and loads the package list from the server into a recycler. Each row's button launches a
 * purchase for a SKU chosen by row position. A successful purchase is consumed, then the server is
 * asked to extend the account, a local pack flag is set, and the purchase token and pack id are
 * posted. After that it opens MainActivity. Billing results come back through onActivityResult,
 * which must forward them to the helper.
 */
package ir.obleren.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import ir.metrix.sdk.Metrix;
import ir.obleren.R;
import ir.obleren.app.adapters.PurchaseWorkoutBazaarAdapter;
import ir.obleren.app.utils.iab.IabHelper;
import ir.obleren.app.utils.iab.IabResult;
import ir.obleren.app.utils.iab.Inventory;
import ir.obleren.app.utils.iab.Purchase;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.Services;
import ir.obleren.net.model.PurchaseBazaarModel;
import ir.obleren.net.model.PurchaseModel;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.UserInformation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements all four helper callbacks itself, so it passes itself as the listener for setup,
 * inventory, purchase and consume.
 */
public class PurchaseWorkoutBazaarActivity extends AppCompatActivity implements IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {
    private RecyclerView recyclerView;
    private PurchaseWorkoutBazaarAdapter adapter;
    private FrameLayout fl_tryConnection;
    private FrameLayout fl_loading;
    private Services services;
    private IabHelper iabHelper;
    private static final String RSA_KEY = "YOUR_BAZAAR_RSA_PUBLIC_KEY";
    /**
     * Passed to launchPurchaseFlow. onActivityResult hands only results with this code to the
     * helper.
     */
    public static final int REQUEST_PURCHASE_CODE = 1001;
    /**
     * Set by the row click just before a purchase starts, and later sent to the server with the
     * purchase token. It stays 0 until row 0 or 1 is tapped.
     */
    private int packId = 0;
    private UserInformation userInformation;
    /**
     * Being static, it outlives this activity instance. setupRecyclerview replaces it with a new
     * empty list each time the activity is created.
     */
    public static List<PurchaseModel> list;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workout_purchase_bazaar);
        // The helper must exist and its setup must begin before any purchase. Setup completion
        // comes back in onIabSetupFinished.
        iabHelper = new IabHelper(this, RSA_KEY);
        iabHelper.startSetup(this);
        userInformation = new UserInformation(this);
        // setupView must run before setupRecyclerview and getPackPrice, which use the views it
        // looks up.
        setupView();
        setupRecyclerview();

        getPackPrice();
        toolbar();

        Metrix.getInstance().newEvent("xvexm");
    }


    //----------------------------------------------------------------------------------------RecyclewViewSetup
    private void setupRecyclerview() {
        list = new ArrayList<>();
        adapter = new PurchaseWorkoutBazaarAdapter();
        adapter.addChildClickViewIds(R.id.btn_workoutBazaarAdapter);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.btn_workoutBazaarAdapter) {
                    // Row position picks the SKU: position 0 buys "years" with pack 1, position 1
                    // buys "parament" with pack 2, and any other position does nothing.
                    if (position == 0) {
                        packId = 1;
                        // Marks any earlier async helper operation as ended before a new purchase
                        // flow is launched.
                        iabHelper.flagEndAsync();
                        iabHelper.launchPurchaseFlow(PurchaseWorkoutBazaarActivity.this, "years", REQUEST_PURCHASE_CODE, PurchaseWorkoutBazaarActivity.this);
                    } else if (position == 1) {
                        packId = 2;
                        iabHelper.flagEndAsync();
                        iabHelper.launchPurchaseFlow(PurchaseWorkoutBazaarActivity.this, "parament", REQUEST_PURCHASE_CODE, PurchaseWorkoutBazaarActivity.this);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the server to add the given number of days to the user's account. Neither callback
     * branch acts on the outcome.
     */
    private void chargeAcount(int days) {
        services = ApiClient.getApiClientNews().create(Services.class);
        Call<PurchaseBazaarModel> call = services.bazaarChargeAcount(userInformation.getKeyUsername(), days, "charge_acount");
        call.enqueue(new Callback<PurchaseBazaarModel>() {
            @Override
            public void onResponse(Call<PurchaseBazaarModel> call, Response<PurchaseBazaarModel> response) {
            }

            @Override
            public void onFailure(Call<PurchaseBazaarModel> call, Throwable t) {
            }
        });
    }

    /**
     * Posts the purchase token with the pack id and the user's stored exercise id. A toast appears
     * only when the server answers with a body.
     */
    private void saveTrackingCodeToPayments(String transactionId, int packId) {

        services = ApiClient.getApiClientNews().create(Services.class);
        Call<PurchaseBazaarModel> call = services.paymentsBazaar(userInformation.getKeyUsername(), transactionId, packId, userInformation.getKeyExerciseId(), "payments");
        call.enqueue(new Callback<PurchaseBazaarModel>() {
            @Override
            public void onResponse(Call<PurchaseBazaarModel> call, Response<PurchaseBazaarModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    //saved
                    Toast.makeText(PurchaseWorkoutBazaarActivity.this, "پرداخت شما با موفقیت ذخیره شد.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PurchaseBazaarModel> call, Throwable t) {
            }
        });
    }

    //----------------------------------------------------------------------------------------get pack price
    private void getPackPrice() {
        // Shows the loader and hides the retry panel, so a retry from the failure path resets the
        // screen.
        fl_loading.setVisibility(View.VISIBLE);
        fl_tryConnection.setVisibility(View.GONE);
        services = ApiClient.getApiClientNews().create(Services.class);
        Call<ArrayList<PurchaseModel>> call = services.workoutPackages(userInformation.getKeyUsername());
        call.enqueue(new Callback<ArrayList<PurchaseModel>>() {
            @Override
            public void onResponse(Call<ArrayList<PurchaseModel>> call, Response<ArrayList<PurchaseModel>> response) {
                // Only a successful response with a body hides the loader. An error status leaves
                // it shown.
                if (response.isSuccessful() && response.body() != null) {
                    fl_loading.setVisibility(View.GONE);
                    // Server order matters, because the click listener maps row positions 0 and 1
                    // to SKUs.
                    list.addAll(response.body());
                    adapter.setNewData(list);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PurchaseModel>> call, Throwable t) {
                // A network failure swaps the loader for the retry panel, and tapping the panel
                // calls this method again.
                fl_loading.setVisibility(View.GONE);
                fl_tryConnection.setVisibility(View.VISIBLE);
                fl_tryConnection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPackPrice();
                    }
                });

            }
        });
    }

    //----------------------------------------------------------------------------------------setupView
    private void setupView() {
        recyclerView = findViewById(R.id.recyclerView_bazaarPurchase);
        fl_tryConnection = findViewById(R.id.fl_purchasePack_tryConnection);
        fl_loading = findViewById(R.id.fl_purchasePack_loading);
    }

    //----------------------------------------------------------------------------------------Purchase
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Purchase results go to the helper, which then reports through onIabPurchaseFinished.
        // Other request codes take the default path.
        if (requestCode == REQUEST_PURCHASE_CODE) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Queries inventory once setup completes, and the result arrives in
        // onQueryInventoryFinished.
        iabHelper.queryInventoryAsync(this);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isSuccess() && purchase != null) {
            // Consuming lets the same SKU be bought again, and completion is reported in
            // onConsumeFinished.
            iabHelper.consumeAsync(purchase, this);
            // A "years" purchase calls chargeAcount(365) and "parament" calls chargeAcount(1).
            // Either one sets the local workout-pack flag.
            if (purchase.getSku().equalsIgnoreCase("years")) {
                chargeAcount(365);
                SecurePreference.getInstance(this).setWorkoutPack(true);
            } else if (purchase.getSku().equalsIgnoreCase("parament")) {
                chargeAcount(1);
                SecurePreference.getInstance(this).setWorkoutPack(true);
            }

            Metrix.getInstance().newEvent("iawfw");

            // Relies on packId still holding the value set by the row click before
            // launchPurchaseFlow.
            saveTrackingCodeToPayments(purchase.getToken(), packId);
            // Opens MainActivity and closes this screen at once, without waiting for the server
            // calls to answer.
            startActivity(new Intent(PurchaseWorkoutBazaarActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // After a successful consume, applies the same SKU-to-days mapping as
        // onIabPurchaseFinished.
        if (result.isSuccess() && purchase != null) {
            if (purchase.getSku().equalsIgnoreCase("years")) {
                chargeAcount(365);
                SecurePreference.getInstance(this).setWorkoutPack(true);
            } else if (purchase.getSku().equalsIgnoreCase("parament")) {
                chargeAcount(1);
                SecurePreference.getInstance(this).setWorkoutPack(true);
            }
        }
    }


    private void toolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_purchaseWorkoutBazaarFrag);
        // The toolbar must become the action bar before getSupportActionBar is used below.
        setSupportActionBar(toolbar);
        toolbar.setTitle("انتخاب دوره");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing releases the helper's connection to the billing service. Nulling it leaves no
        // reference for later callbacks to reuse.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }
}
