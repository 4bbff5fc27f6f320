/*
 * Shows the workout packages a server returns for the current user and lets the user buy one of
 * two in-app products through an `IabHelper` billing flow. `onViewCreated` creates the helper and
 * starts its setup, builds the toolbar and list, then loads the packages with Retrofit. A tap on a
 * row's button launches the purchase. The billing screen's result comes back through
 * `onActivityResult` to the helper, which calls `onIabPurchaseFinished`; that starts consumption
 * and opens `WorkoutMainFragment`. `onConsumeFinished` then stores the workout-pack flag in
 * `SecurePreference`.
 */
package ir.obleren.app.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.adapters.PurchaseWorkoutBazaarAdapter
import ir.obleren.app.fragment.workout.WorkoutMainFragment
import ir.obleren.app.utils.iab.IabHelper
import ir.obleren.app.utils.iab.IabResult
import ir.obleren.app.utils.iab.Inventory
import ir.obleren.app.utils.iab.Purchase
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.PurchaseModel
import ir.obleren.storage.preference.SecurePreference
import ir.obleren.storage.preference.UserInformation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the four `IabHelper` listener interfaces so the helper can report setup, inventory,
 * purchase and consume results back to this fragment.
 */
class PurchaseWorkoutBazaar : Fragment(), IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {

    private lateinit var adapter: PurchaseWorkoutBazaarAdapter
    /**
     * Nullable because it is created in `onViewCreated` and set to null on teardown; every use
     * goes through `?.`, so a callback that arrives after teardown does nothing.
     */
    private var iabHelper: IabHelper? = null
    private lateinit var userInformation: UserInformation
    /**
     * Passed to `launchPurchaseFlow` and matched in `onActivityResult`, so only the billing result
     * is forwarded to the helper.
     */
    val REQUEST_PURCHASE_CODE = 1001
    /**
     * Public key handed to the `IabHelper` constructor.
     */
    private val RSA_KEY =
            "YOUR_BAZAAR_RSA_PUBLIC_KEY"
    private var firstPrice: String = ""
    private var secondPrice: String = ""

    companion object {

        /**
         * Lives in the companion, so every instance of this fragment shares it.
         * `setupRecyclerView` replaces it with an empty list and `getpackagePrice` appends to it,
         * so it must be initialised before any fetch.
         */
        lateinit var list: MutableList<PurchaseModel>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_purchase_bazaar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userInformation = UserInformation(activity)


        // Order matters: `setupRecyclerView` must run before `getpackagePrice`, because the
        // network callback writes into `list` and `adapter`, which are lateinit until then.
        iabHelper = IabHelper(activity, RSA_KEY)
        iabHelper!!.startSetup(this)

        toolBar()
        setupRecyclerView()
        getpackagePrice()
    }

    private fun setupRecyclerView() {
        adapter = PurchaseWorkoutBazaarAdapter()
        list = ArrayList()

        // The button id must be registered here, or `setOnItemChildClickListener` is never called
        // for it.
        adapter.addChildClickViewIds(R.id.btn_workoutBazaarAdapter)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.btn_workoutBazaarAdapter) {
                    // Row position picks the product: the button on row 0 buys "oneyear", and the
                    // one on row 1 (e.g. the second package) buys "parament". Taps on any later
                    // row do nothing.
                    if (position == 0) {
                        if (iabHelper != null)
                            // The helper's `flagEndAsync` is called before each launch, so the
                            // purchase flow starts after the helper's async operation is marked as
                            // ended.
                            iabHelper?.flagEndAsync()
                        iabHelper?.launchPurchaseFlow(activity, "oneyear", REQUEST_PURCHASE_CODE, this@PurchaseWorkoutBazaar)

                    } else if (position == 1) {
                        if (iabHelper != null)
                            iabHelper?.flagEndAsync()
                        iabHelper?.launchPurchaseFlow(activity, "parament", REQUEST_PURCHASE_CODE, this@PurchaseWorkoutBazaar)

                    }
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_workoutBazaar)?.layoutManager =
                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rv_workoutBazaar)?.adapter = adapter
    }

    internal fun getpackagePrice() {
        // The loading overlay stays visible until a callback hides it.
        requireView().findViewById<FrameLayout>(R.id.fl_workoutBazaar_loading)?.visibility = View.VISIBLE

        val services = ApiClient.getApiClientNews().create(Services::class.java)
        // The stored username is the only request parameter.
        val username = userInformation.keyUsername
        services.workoutPackages(username)
                .enqueue(object : Callback<ArrayList<PurchaseModel>> {
                    override fun onFailure(call: Call<ArrayList<PurchaseModel>>, t: Throwable) {
                        requireView().findViewById<FrameLayout>(R.id.fl_workoutBazaar_loading)?.visibility = View.GONE
                        // On a network failure a retry frame is shown, and clicking it repeats the
                        // whole fetch. A failure adds nothing to `list`, so a retry does not
                        // duplicate rows.
                        requireView().findViewById<FrameLayout>(R.id.fl_purchaseWorkoutBazaarFragment_try_connection)?.visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.fl_purchaseWorkoutBazaarFragment_try_connection)?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                getpackagePrice()
                            }
                        })

                    }

                    override fun onResponse(
                            call: Call<ArrayList<PurchaseModel>>,
                            response: Response<ArrayList<PurchaseModel>>
                    ) {
                        // Only a successful HTTP response hides the overlays; any other response
                        // leaves the views as they are.
                        if (response.isSuccessful) {
                            requireView().findViewById<FrameLayout>(R.id.fl_workoutBazaar_loading)?.visibility = View.GONE
                            requireView().findViewById<FrameLayout>(R.id.fl_purchaseWorkoutBazaarFragment_try_connection)?.visibility = View.GONE

                            val responseModel = response.body()
                            if (responseModel != null) {
                                // The rows are appended to the shared list, and the adapter is
                                // then given that same list.
                                list.addAll(responseModel)
                                adapter.setNewData(list)
                            }

                        }
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code goes to the default handling instead of the helper.
        if (requestCode == REQUEST_PURCHASE_CODE) {
            if (iabHelper != null)
                iabHelper?.handleActivityResult(requestCode, resultCode, data)
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal happens in both `onDestroyView` and `onDestroy`. Whichever runs first disposes
        // the helper and sets it to null, so the second finds null and skips the call.
        if (iabHelper != null)
            iabHelper?.dispose()
        iabHelper = null

    }

    override fun onIabSetupFinished(result: IabResult?) {
        // The inventory query starts whatever the setup result was, since `result` is not checked.
        iabHelper?.queryInventoryAsync(this)
    }

    override fun onIabPurchaseFinished(result: IabResult?, info: Purchase?) {
        Log.i("LOG_F", result?.isSuccess.toString() + " onIabPurchaseFinished")

        // Only a successful result with a purchase continues. Navigation starts right after
        // `consumeAsync` is requested, without waiting for `onConsumeFinished`.
        if (result != null && result.isSuccess && info != null) {
            iabHelper?.consumeAsync(info, this)
            // The main container is replaced and the transaction is added to the back stack, so
            // Back returns to this screen.
            activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, WorkoutMainFragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }


    }

    override fun onQueryInventoryFinished(result: IabResult?, inv: Inventory?) {
        // The inventory result is only logged; no state is taken from it.
        Log.i("LOG_F", result?.isSuccess.toString() + " onQueryInventoryFinished")


    }

    override fun onConsumeFinished(purchase: Purchase?, result: IabResult?) {
        Log.i("LOG_F", result?.isSuccess.toString() + " onConsumeFinished")

        if (result?.isSuccess!! && purchase != null) {
            // Both products set the same workout-pack flag to true, and a purchase of any other
            // product leaves it unchanged.
            if (purchase.sku.equals("oneyear", true)) {
                SecurePreference.getInstance(activity).setWorkoutPack(true)

            } else if (purchase.sku.equals("parament", true)) {
                SecurePreference.getInstance(activity).setWorkoutPack(true)

            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (iabHelper != null)
            iabHelper?.dispose()
        iabHelper = null
    }

    /**
     * The casts require the host activity to be an `AppCompatActivity`. This toolbar becomes its
     * action bar, with the Up arrow shown.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(
                requireView().findViewById(R.id.toolbar_workoutBazaar) as Toolbar?
        )

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        requireView().findViewById<Toolbar>(R.id.toolbar_workoutBazaar)?.title = "انتخاب دوره"
        requireView().findViewById<Toolbar>(R.id.toolbar_workoutBazaar)
                ?.setTitleTextColor(Color.parseColor("#000000"))

        requireView().findViewById<Toolbar>(R.id.toolbar_workoutBazaar)
                ?.setNavigationOnClickListener(View.OnClickListener {
                    activity!!.onBackPressed()
                })
    }
}
