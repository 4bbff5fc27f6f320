/*
 * Shows the subscription screen and runs in-app purchases through IabHelper for two packages, then
 * reports each purchase to the server. onCreate builds the helper and starts its setup, and
 * onIabSetupFinished then queries the inventory. A package button stores packId and launches the
 * purchase flow. The result comes back through onActivityResult to onIabPurchaseFinished, which
 * starts consumption and sends the purchase token with packId. onConsumeFinished maps the SKU to a
 * number of days, sends it through requestSubscribe and sets the hasPack flag; onDestroy disposes
 * the helper.
 */
package ir.obleren.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.obleren.R;
import ir.obleren.app.faq.MainFaqFragment;
import ir.obleren.app.utils.iab.IabHelper;
import ir.obleren.app.utils.iab.IabResult;
import ir.obleren.app.utils.iab.Inventory;
import ir.obleren.app.utils.iab.Purchase;
import ir.obleren.net.client.ApiClient;
import ir.obleren.net.client.ApiClientInterface;
import ir.obleren.net.model.PaymentModel;
import ir.obleren.net.model.ResultResponse;
import ir.obleren.storage.preference.SecurePreference;
import ir.obleren.storage.preference.UserInformation;
import ir.obleren.storage.preference.UserPrefManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeBazaarActivity extends AppCompatActivity implements IabHelper.QueryInventoryFinishedListener,IabHelper.OnIabSetupFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,IabHelper.OnConsumeFinishedListener,View.OnClickListener {

    private FrameLayout flBeforeBuy;
    /**
     * onActivityResult hands only results with this request code to the helper, and
     * launchPurchaseFlow is always started with it.
     */
    public static final int REQUEST_PURCHASE_CODE = 1001;
    private IabHelper iabHelper;
    private Button btnFree,btnPackage1,btnPackage2;
    private ApiClientInterface apiClientInterface;
    private UserInformation userInformation;
    private FrameLayout flTryConection;
    private TextView tvFeatures1,tvFeatures2,tvFeatures3;
    public static final String EXTRA_FIRST_OPEN = "extra_first_open";
    private boolean isFirstOpen = false;
    /**
     * Set by onClick just before a purchase launches (2 for package_new_1, 3 for package_new_2)
     * and read by onIabPurchaseFinished to tag the tracking code; it stays 0 until a package
     * button is pressed.
     */
    private int packId = 0;
    private static final String RSA_KEY ="YOUR_BAZAAR_RSA_PUBLIC_KEY" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_bazaar);

        // The helper is built with the key constant, and startSetup reports back to this activity,
        // so the inventory query only starts once setup has finished.
        iabHelper = new IabHelper(this,RSA_KEY);
        iabHelper.startSetup(this);
        userInformation = new UserInformation(this);
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is null when the activity is started without extras, and the flag then
        // stays false.
        if (bundle != null) {
            isFirstOpen = bundle.getBoolean(EXTRA_FIRST_OPEN, false);
        }

        flTryConection = findViewById(R.id.fl_subscribeActivity_try_connection);
        flBeforeBuy = findViewById(R.id.fl_subscribeActivty_beforeBuy);

        btnFree = findViewById(R.id.btnSubscribe);
        btnPackage1 = findViewById(R.id.btnSubscribe1);
        btnPackage2 = findViewById(R.id.btnSubscribe2);

        tvFeatures1 = findViewById(R.id.tv_Features1);
        tvFeatures2 = findViewById(R.id.tv_Features2);
        tvFeatures3 = findViewById(R.id.tv_Features3);

        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<String> list = new ArrayList<>();
        list.add("کالری شمار");
        list.add("شاخص توده بدنی");
        list.add("آشپزی");
        list.add("پشتیبانی و مشاوره");
        // Each name gets a " • " prefix and all names run together in one string, so the names "a"
        // and "b" give " • a • b".
        for (String name : list) {
            stringBuilder.append(" \u2022 " + name);
        }
        tvFeatures1.setText(Html.fromHtml(stringBuilder.toString()));


        StringBuilder stringBuilder1 = new StringBuilder();
        ArrayList<String> list2 = new ArrayList<>();
        list2.add("دکتر تغذیه");
        list2.add("مربی باشگاه");
        list2.add("پشتیبانی کامل با مربیان");
        list2.add("تمامی قابلیت های برنامه");
        for (String name : list2) {
            stringBuilder1.append(" \u2022 " + name);
        }
        // The second and third feature views both show the same list built from list2.
        tvFeatures2.setText(Html.fromHtml(stringBuilder1.toString()));
        tvFeatures3.setText(Html.fromHtml(stringBuilder1.toString()));

        setuptoolbar();
        // Only registers the click listener; the FAQ fragment is added when the frame is tapped.
        openBeforeBuyFragment();

        btnFree.setOnClickListener(this);
        btnPackage1.setOnClickListener(this);
        btnPackage2.setOnClickListener(this);
    }


    private void openBeforeBuyFragment(){
        flBeforeBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // MainFaqFragment reads this argument under the key checkSubLogin with the value
                // 2.
                args.putInt("checkSubLogin",2);
                MainFaqFragment mainFaqFragment = new MainFaqFragment();
                mainFaqFragment.setArguments(args);
                // Uses add rather than replace, and adds to the back stack, so Back removes the
                // FAQ fragment and shows this screen again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container_main_bazaar, mainFaqFragment).addToBackStack(null).commit();
            }
        });
    }


    private void setuptoolbar() {
        Toolbar toolbar = findViewById(R.id.toolar_subscribeActivty);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Called from onConsumeFinished with the package length in days, and sent with the stored user
     * name; the call is enqueued asynchronously and its callbacks take no action.
     */
    private void requestSubscribe(int packageTime){
        UserPrefManager userPrefManager = new UserPrefManager(this);
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        apiClientInterface.saveBazaarPurchase(userInformation.getKeyUsername(),packageTime)
                .enqueue(new Callback<ResultResponse>() {
                    @Override
                    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<ResultResponse> call, Throwable t) {

                    }
                });
    }


    /**
     * Sends the purchase token and the package id. A toast appears only when the HTTP call
     * succeeds, the body is non-null and its response field equals "success"; every other outcome
     * passes with no message.
     */
    private void saveTrackingCode(String trackingCode,int packageId){
        apiClientInterface = ApiClient.getApiClientNews().create(ApiClientInterface.class);
        apiClientInterface.saveTrackingCode(userInformation.getKeyUsername(), trackingCode, packageId )
                .enqueue(new Callback<PaymentModel>() {
                    @Override
                    public void onResponse(Call<PaymentModel> call, Response<PaymentModel> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getResponse().equals("success")) {
                                    Toast.makeText(SubscribeBazaarActivity.this, "اطلاعات شما با موفقیت ذخیره شد.برای مشاهده اطلاعات جدید صفحه را از بالا به پایین بکشید", Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<PaymentModel> call, Throwable t) {

                    }
                });

    }



    /**
     * GONE also removes the layout from measurement, so it takes no space while hidden.
     */
    private void showLoading(boolean isShow){
        LinearLayout layout = findViewById(R.id.llSubscribeRefreshing);
        if (isShow){
            layout.setVisibility(View.VISIBLE);
        }
        else{
            layout.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results with other request codes go to the superclass so they are still delivered as
        // usual.
        if (requestCode == REQUEST_PURCHASE_CODE)
            iabHelper.handleActivityResult(requestCode,resultCode,data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Failed or cancelled purchases, or a null purchase, leave the screen open and do nothing.
        if (result.isSuccess() && info!=null){
            // Consumption runs asynchronously and its result arrives in onConsumeFinished, while
            // the token is saved at once with the packId chosen on click.
            iabHelper.consumeAsync(info,this);
            saveTrackingCode(info.getToken(),packId);
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // The inventory query starts whatever the setup result was.
        iabHelper.queryInventoryAsync(this);
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess() && purchase!=null){
            // SKUs match ignoring case: package_1 and package_new_1 give 30 days, package_2 and
            // package_new_2 give 90, package_3 gives 180 and package_4 gives 365. For example, a
            // consumed package_new_2 calls requestSubscribe(90) and sets hasPack. Any other SKU
            // sends nothing and leaves the flag alone.
            if (purchase.getSku().equalsIgnoreCase("package_1")){
                requestSubscribe(30);
                SecurePreference.getInstance(this).setHasPack(true);
            }else if (purchase.getSku().equalsIgnoreCase("package_2")){
                requestSubscribe(90);
                SecurePreference.getInstance(this).setHasPack(true);
            }else if (purchase.getSku().equalsIgnoreCase("package_3")){
                requestSubscribe(180);
                SecurePreference.getInstance(this).setHasPack(true);
            }else if (purchase.getSku().equalsIgnoreCase("package_4")){
                requestSubscribe(365);
                SecurePreference.getInstance(this).setHasPack(true);
            }
            else if (purchase.getSku().equalsIgnoreCase("package_new_1")){
                requestSubscribe(30);
                SecurePreference.getInstance(this).setHasPack(true);
            }
            else if (purchase.getSku().equalsIgnoreCase("package_new_2")){
                requestSubscribe(90);
                SecurePreference.getInstance(this).setHasPack(true);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is disposed once, and the field is then set to null so the null checks in
        // onClick see that it is gone.
        if (iabHelper!=null){
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The free button opens MainActivity but leaves this screen on the back stack.
            case R.id.btnSubscribe:
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                break;

            case R.id.btnSubscribe1:
                if (iabHelper!=null){
                    // Ends any async operation the helper still marks as in progress, so that
                    // launchPurchaseFlow can start a new one.
                    iabHelper.flagEndAsync();
                }
                packId = 2;
                iabHelper.launchPurchaseFlow(this,"package_new_1",REQUEST_PURCHASE_CODE,this);
                break;


            case R.id.btnSubscribe2:
                if (iabHelper!=null){
                    iabHelper.flagEndAsync();
                }
                packId = 3;
                iabHelper.launchPurchaseFlow(this,"package_new_2",REQUEST_PURCHASE_CODE,this);
                break;

        }
    }
}
