/*
 * Shows the last step of a workout plan request. It reads the answers saved in earlier steps
 * through UserReqestWorkoutSave, fetches the plan's price from the server, lets the user apply a
 * discount code, and opens a purchase page in the browser with all of that data. onViewCreated
 * sets up the toolbar and creates both preference helpers. It then fills the summary, starts the
 * price request and wires the discount panel, in that order. strPrice is the shared state: the
 * price response sets it, a successful discount code replaces it, and the payment button reads it
 * at click time.
 */
package ir.obleren.app.fragment.workout.req

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.app.utils.HelperShamsi
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Discount
import ir.obleren.net.model.PurchaseModel
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestWorkoutSave

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WorkoutPlanStep3Fragment : Fragment() {


    /**
     * Assigned in onViewCreated, so any use before that throws because the property is lateinit.
     * It supplies the username, used as the price-request key and as the mobile parameter, and the
     * exercise id sent as coach_id.
     */
    lateinit var  userInformation :UserInformation
    /**
     * Holds the answers collected in earlier steps: body measurements, message, plan type, gym
     * details and body-picture flag. Both the summary and the purchase URL read them.
     */
    lateinit var  userRequestWorkoutSave : UserReqestWorkoutSave

    /**
     * Payable price kept as plain digit text, without thousands formatting. It stays empty until
     * the price request succeeds. After that it holds total_price_toman as text, may be replaced
     * by calculateDiscount, and is read when the payment button is clicked.
     */
    var strPrice : String = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

     activity?.supportFragmentManager?.beginTransaction()?.show(this)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workout_plan_step3, container, false)
    }


    /**
     * The two helpers must be created before checkDefualtInformation and getpackageInformation
     * run, because both read these lateinit properties and would throw otherwise.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar()

        userRequestWorkoutSave = UserReqestWorkoutSave(activity)
        userInformation = UserInformation(activity)

        checkDefualtInformation()
        getpackageInformation()
        discountFunction()
    }

    /**
     * Wires the three controls of the discount panel. The label shows the code card, the close
     * button hides it, and the confirm button starts its progress animation and sends the code.
     * Nothing blocks repeated clicks, so each click sends another request until a successful "ok"
     * response disables the button.
     */
    private fun discountFunction() {

        requireView().findViewById<TextView>(R.id.tv_WPS3_discount).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val card = requireView().findViewById<CardView>(R.id.cv_WPS3_discount)
                card.visibility = View.VISIBLE
            }

        })
        requireView().findViewById<AppCompatImageButton>(R.id.ib_WPS3_discount_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val card = requireView().findViewById<CardView>(R.id.cv_WPS3_discount)
                card.visibility = View.GONE
            }

        })

        requireView().findViewById<CircularProgressButton>(R.id.tv_WPS3__discount_ok).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The spinner started here is reverted inside fetchDiscount's callbacks.
                    requireView().findViewById<CircularProgressButton>(R.id.tv_WPS3__discount_ok).startAnimation()
                    fetchDiscount()
                }

            })
    }

    /**
     * Sends the typed code with the fixed category "plan". Only a successful HTTP response whose
     * status is "ok" or "note_found" changes the status text; any other status, or a null body,
     * leaves the panel as it was.
     */
    private fun fetchDiscount() {

        val apiInterface = ApiClient.getApiClientNews().create(
            Services::class.java
        )

        apiInterface.discount("plan",requireView().findViewById<EditText>(R.id.et_WPS3_discount).text.toString())
            .enqueue(object : Callback<Discount> {
                override fun onResponse(call: Call<Discount>, response: Response<Discount>) {
                    if (response.isSuccessful) {
                        requireView().findViewById<CircularProgressButton>(R.id.tv_WPS3__discount_ok).revertAnimation()

                        when (response.body()?.status) {
                            "ok" -> {


                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setTextColor(
                                    Color.parseColor("#00C853"))
                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setText(
                                    "کد تخفیف با موفقیت ثبت شد!"
                                )


                                // The server's discount is passed to calculateDiscount as a
                                // percentage, and the result replaces strPrice. For example,
                                // strPrice "150000" with discount 20 gives 150000*20/100 = 30000.
                                // That value is then shown and later sent as price. A discount of
                                // 0 leaves strPrice unchanged.
                                if (response.body()!!.discount != 0) strPrice =
                                    calculateDiscount(strPrice, response.body()!!.discount)

                                val btn = requireView().findViewById<CircularProgressButton>(
                                    R.id.tv_WPS3__discount_ok)

                                // After an "ok" response the button stays disabled, so the code
                                // cannot be applied a second time to a strPrice that has already
                                // changed.
                                btn.isEnabled = false

                                requireView().findViewById<TextView>(R.id.tv_WPS3_lastPrice)?.let {

                                    // Shows strPrice as raw digits, unlike the formatted totals
                                    // written by getpackageInformation.
                                    it.text = "مبلغ قابل پرداخت ${strPrice} تومان می باشد"
                                }


                                 // When the discount is 0, the success text set above is replaced
                                 // by the second message in the other color. The confirm button
                                 // still ends up disabled.
                                 if (response.body()?.discount == 0){
                                     requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setTextColor(
                                         Color.parseColor("#FF3D00"))
                                     requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setText(
                                         "مهلت استفاده از این کد تخفیف تمام شده است."
                                     )
                                 }

                            }
                            "note_found" -> {
                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setTextColor(
                                    Color.parseColor("#FF3D00"))
                                requireView().findViewById<TextView>(R.id.tv_WPS3_discount_status).setText(
                                    "این کد تخفیف وجود ندارد!"
                                )


                            }
                        }
                    }
                }

                // On a network failure only the spinner is reverted; no status text is shown.
                override fun onFailure(call: Call<Discount>, t: Throwable) {
                    requireView().findViewById<CircularProgressButton>(R.id.tv_WPS3__discount_ok).revertAnimation()

                }

            })
    }

    /**
     * Shows the loading bar, requests the user's plan purchase data by username, then picks one of
     * two price layouts and wires the payment button. The retry label calls this method again
     * after a failure, and each call sends a new request.
     */
    fun getpackageInformation(){

        requireView().findViewById<ProgressBar>(R.id.loading_WPS3).let {
            it.visibility = View.VISIBLE
        }

        val apiInterface = ApiClient.getApiClientNews().create(
            Services::class.java
        )
        apiInterface.workoutGetPlanPurchase(userInformation.getKeyUsername()).enqueue(object : Callback<PurchaseModel> {
            override fun onResponse(call: Call<PurchaseModel>, response: Response<PurchaseModel>) {
                if (response.isSuccessful)  {


                    // Both the loading bar and the retry label are hidden here, so a retry that
                    // succeeds also clears the retry prompt.
                    requireView().findViewById<ProgressBar>(R.id.loading_WPS3)?.let {
                        it.visibility = View.GONE
                    }
                    requireView().findViewById<TextView>(R.id.try_WPS3)?.let {
                        it.visibility = View.GONE
                    }

                    // A null body or a null price_discount makes this comparison false, so those
                    // cases take the branch that shows the discount panel.
                    if (response.body()?.price_discount?.toInt() == 0){

                        requireView().findViewById<LinearLayout>(R.id.ll_WPS3_discountPanel)?.let {
                            it.visibility = View.GONE
                        }

                        requireView().findViewById<TextView>(R.id.tv_WPS3_lastPrice)?.let {
                            // numberFormater takes a Long, so the total is converted with toLong
                            // before formatting. strPrice keeps the unformatted text.
                            it.text = "مبلغ قابل پرداخت ${response.body()?.total_price_toman?.let { MainActivity.numberFormater(it.toLong()) }} تومان می باشد"
                        }

                        // toString is called on a nullable value, so a missing total becomes the
                        // text "null".
                        strPrice = (response.body()?.total_price_toman).toString()

                    }else {



                        requireView().findViewById<LinearLayout>(R.id.ll_WPS3_discountPanel)?.let {
                            it.visibility = View.VISIBLE
                        }

                        requireView().findViewById<TextView>(R.id.tv_WPS3_oldPrice)?.let {
                            it.text = "قیمت: ${response.body()?.price_in_toman?.let { MainActivity.numberFormater(it.toLong()) }}"
                        }

                        requireView().findViewById<TextView>(R.id.tv_WPS3_oldPrice)?.let {
                            // setPaintFlags replaces the TextView's paint flags with the
                            // strike-through flag alone, which draws the old price crossed out.
                            it.setPaintFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG
                            )

                        }

                        requireView().findViewById<TextView>(R.id.tv_WPS3_newPrice)?.let {
                            it.text = "قیمت با تخفیفت: ${response.body()?.total_price_toman?.let { MainActivity.numberFormater(it.toLong()) }}"
                        }

                        requireView().findViewById<TextView>(R.id.tv_WPS3_lastPrice)?.let {
                            it.text = "مبلغ قابل پرداخت ${response.body()?.total_price_toman?.let { MainActivity.numberFormater(it.toLong()) }} تومان می باشد"
                        }

                        strPrice = (response.body()?.total_price_toman).toString()

                    }




                    // go to payment
                    requireView().findViewById<Button>(R.id.btn_WPS3_next)?.let {
                        // The listener is set inside the response callback and captures this
                        // response for the id parameter. Until the first successful response, this
                        // method has attached no listener to the button.
                        it.setOnClickListener(object : View.OnClickListener {

                            // Builds a GET URL from query parameters. Only the message, gym info
                            // and gym time go through Uri.encode; every other value is
                            // concatenated as it is. price reads strPrice at click time, so a
                            // discount applied after this listener was set is still included. date
                            // is the current Shamsi date from HelperShamsi.
                            override fun onClick(v: View?) {


                                //language=URL

                                // start a browser
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            "https://app-host.example/fitness/purchase_workout_plan.php?" + "mobile=" +
                                                    userInformation.getKeyUsername() + "&" +
                                                    "packId=" + response.body()?.id + "&" +
                                                    "coach_id=" + userInformation.getKeyExerciseId() + "&" +
                                                    "height=" + userRequestWorkoutSave.getHeight() + "&" +
                                                    "weight=" + userRequestWorkoutSave.getWeight() + "&" +
                                                    "age=" + userRequestWorkoutSave.getAge() + "&" +
                                                    "arm=" + userRequestWorkoutSave.getArm() + "&" +
                                                    "waist=" + userRequestWorkoutSave.getWaist() + "&" +
                                                    "thighs=" + userRequestWorkoutSave.getThighs() + "&" +
                                                    "message=" + Uri.encode(userRequestWorkoutSave.getMessage()) + "&" +
                                                    "price=" + strPrice + "&" +
                                                    "planType=" + userRequestWorkoutSave.getPlanType() + "&" +
                                                    "gymInfo=" + Uri.encode(userRequestWorkoutSave.getPlanGymInfo()) + "&" +
                                                    "gymTime=" + Uri.encode(userRequestWorkoutSave.getPlanGymTime()) + "&" +
                                                    "date=" + HelperShamsi.shamsiWithFormatNew(HelperShamsi.shamsi())

                                        )
                                    )


                                )
                            }
                        })
                    }



                }
            }

            // On failure, the loading bar is hidden and the retry label is shown. Clicking the
            // label runs getpackageInformation again.
            override fun onFailure(call: Call<PurchaseModel>, t: Throwable) {
                requireView().findViewById<ProgressBar>(R.id.loading_WPS3)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.try_WPS3)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.try_WPS3)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            getpackageInformation()
                        }
                    })
                }

            }

        })


    }

    /**
     * Fills the read-only summary from the saved answers. A plan type of "gym" shows the gym info
     * and time lines, and "home" hides them. Any other value leaves the plan-type text and both
     * lines as the layout defines them.
     */
    private fun checkDefualtInformation() {


        if (userRequestWorkoutSave.getPlanType() == "gym"){
            requireView().findViewById<TextView>(R.id.tv_WPS3F_planType).setText("نوع برنامه: باشگاه")
            requireView().findViewById<TextView>(R.id.tv_WPS3F_gymTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_WPS3F_gymInfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_WPS3F_gymInfo)?.let {
                it.text = "اطلاعات باشگاه: " + userRequestWorkoutSave.getPlanGymInfo()
            }

            requireView().findViewById<TextView>(R.id.tv_WPS3F_gymTime)?.let {
                it.text = "مدت زمان باشگاه: " + userRequestWorkoutSave.getPlanGymTime()
            }
        }else{
            if (userRequestWorkoutSave.getPlanType() == "home"){
                requireView().findViewById<TextView>(R.id.tv_WPS3F_planType).setText("نوع برنامه: تمرین خصوصی در خانه")
                requireView().findViewById<TextView>(R.id.tv_WPS3F_gymTime).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_WPS3F_gymInfo).visibility = View.GONE
            }
        }


        requireView().findViewById<TextView>(R.id.tv_WPS3F_height)?.let {
            it.text = "قد:" + userRequestWorkoutSave.getHeight() + " سانتی متر"
        }


        requireView().findViewById<TextView>(R.id.tv_WPS3F_weight)?.let {
            it.text = "وزن:" + userRequestWorkoutSave.getWeight() + " کیلو گرم"
        }

        requireView().findViewById<TextView>(R.id.tv_WPS3F_message)?.let {
            it.text = userRequestWorkoutSave.getMessage()
        }

        // The saved boolean picks one of two fixed texts for the body-picture line.
        if (userRequestWorkoutSave.getBodyPic()) {
            requireView().findViewById<TextView>(R.id.tv_WPS3F_pic).setText("عکس بدن:ارسال شده")
        } else {
            requireView().findViewById<TextView>(R.id.tv_WPS3F_pic)?.let {
                it.text = "عکس بدن:ارسال نشده"
            }
        }


    }

    /**
     * Returns pr percent of strPrice using Long arithmetic with integer division. For example,
     * "999" and 15 give 14985/100 = 149. toLong throws NumberFormatException when strPrice is not
     * a whole number, for example while it is still empty or holds "null".
     */
    private fun calculateDiscount(strPrice: kotlin.String, pr: Int): String {

        return (strPrice.toLong() * pr / 100).toString()
    }

    /**
     * Installs this fragment's toolbar as the activity's action bar and turns on the up and home
     * display. The cast requires the host activity to be an AppCompatActivity. The title, title
     * color and navigation click are then set directly on the toolbar.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(
                view?.findViewById(R.id.toolbar_WPS3)
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS3)?.let {
            it.setTitle("مرحله آخر")
        }
        requireView().findViewById<Toolbar>(R.id.toolbar_WPS3)?.let {
            it.setTitleTextColor(Color.parseColor("#000000"))
        }

        requireView().findViewById<Toolbar>(R.id.toolbar_WPS3)?.let {
            it.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // activity!! throws if the fragment is no longer attached when the navigation
                    // icon is clicked.
                    activity!!.onBackPressed()
                }
            })
        }
    }

}
