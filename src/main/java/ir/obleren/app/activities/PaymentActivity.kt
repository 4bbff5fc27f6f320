/*
 * Pays for a diet request through the ZarinPalActivity flow. onCreate reads the username and pack
 * id from the launch intent and calls requestPayment. The overridden createPayment builds the
 * Payment from the diet answers stored in UserReqestSave. The parent reports the outcome through
 * onSuccessPayment, onPaymentCancel or onPaymentFailed. On success, checkSubscribe fetches the
 * user details again and saves the returned diet count, then finishes with RESULT_OK. If that
 * check fails, a dialog lets the user retry it or leave.
 */
package ir.obleren.app.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ir.obleren.R
import ir.obleren.app.utils.HelperShamsi
import ir.obleren.core.payment.Payment
import ir.obleren.core.payment.ZarinPalActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.model.MainModel
import ir.obleren.storage.preference.SecurePreference
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestSave
import org.json.JSONObject
import retrofit2.Response

class PaymentActivity : ZarinPalActivity() {

    /**
     * These are the extra keys a caller must put in the launch intent. A missing key is read as an
     * empty string.
     */
    companion object {
        const val EXTRA_KEY_USERNAME = "extra_username"
        const val EXTRA_KEY_PACK_ID = "extra_pack_id"
    }

    /**
     * Both values are set only from the intent extras in onCreate, and createPayment reads them
     * later.
     */
    private lateinit var username: String
    private lateinit var packId: String

    private lateinit var userRequestSave: UserReqestSave
    private lateinit var userInformation: UserInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both stores must exist before requestPayment runs, because createPayment reads the coach
        // id and the saved diet answers from them.
        userRequestSave = UserReqestSave(this)
        userInformation = UserInformation(this)

        intent.extras?.also {
            username = it.getString(EXTRA_KEY_USERNAME, "")
            packId = it.getString(EXTRA_KEY_PACK_ID, "")
        }

        requestPayment()
    }

    override fun createPayment(): Payment {
        // The mobile query carries the username from the intent, not the one stored in
        // UserInformation that checkSubscribe sends.
        val mobile = username
        // The coach id and weight are turned into text with toString, and the other answers are
        // sent as stored. The date query is the current Shamsi date formatted by HelperShamsi.
        return Payment.Builder()
                .setServerUrl("https://payments.example/fitness/payment_diet.php")
                .setLogo(R.drawable.ic_android_white_36dp)
                .addQueries(hashMapOf(
                    "mobile" to mobile,
                    "packId" to packId,
                    "coach_id" to userInformation.keyCouchDietId.toString(),
                    "diet_message" to userRequestSave.message,
                    "weight" to userRequestSave.weight.toString(),
                    "bmr" to userRequestSave.bmr,
                    "exercise_type" to userRequestSave.bmrExercise,
                    "dietType" to userRequestSave.dietType,
                    "howto" to userRequestSave.howTo,
                    "illness" to userRequestSave.illness,
                    "alergy" to userRequestSave.allergy,
                    "date" to HelperShamsi.shamsiWithFormatNew(HelperShamsi.shamsi()))
                )
                .build()
    }

    /**
     * The params sent back by the payment are not read. Success is confirmed by asking the server
     * for the user's details instead.
     */
    override fun onSuccessPayment(params: JSONObject) {
        checkSubscribe()
    }

    /**
     * Cancel and failure both close with RESULT_CANCELED, so the caller gets the same code for
     * either case and only the toast differs.
     */
    override fun onPaymentCancel() {
        Toast.makeText(this, "خرید لغو شد", Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onPaymentFailed(exception: Exception) {
        Toast.makeText(this, getString(R.string.payment_failed_message), Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun checkSubscribe() {
        // The username is read again from UserInformation here instead of reusing the intent
        // value.
        val username = UserInformation(this).keyUsername
        // The request runs on the io scheduler and its result is observed on the main thread, so
        // the toasts, loader and finish calls below run on the UI thread.
        ApiClient.getServices().getUserDetails(username, "main")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<MainModel>> {
                    // The loader is shown as soon as the request is subscribed, and both outcomes
                    // hide it again.
                    override fun onSubscribe(d: Disposable) = showLoading(true, getString(R.string.check_subscribe))
                    override fun onSuccess(t: Response<MainModel>) {
                        // A response with no body skips the diet count update but still shows
                        // success and closes with RESULT_OK.
                        t.body()?.also { SecurePreference.getInstance(this@PaymentActivity).dietCount = it.dietCount }
                        Toast.makeText(this@PaymentActivity, "پرداخت موفق آمیز بود", Toast.LENGTH_LONG).show()
                        showLoading(false)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Any error, including a network failure, opens the retry dialog instead of
                    // closing the activity.
                    override fun onError(e: Throwable) {
                        showLoading(false)
                        verifySubscribeFailed()
                    }
                })
    }

    /**
     * The positive button runs checkSubscribe again, which can bring the user back here on another
     * error. The negative button finishes without calling setResult, so the caller receives the
     * activity's default result.
     */
    private fun verifySubscribeFailed() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.verify_subscribe_dialog_title))
                .setMessage(getString(R.string.verify_subscribe_dialog_message))
                .setPositiveButton(getString(R.string.verify_subscribe_dialog_positive), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        checkSubscribe()
                    }
                })
                .setNegativeButton(getString(R.string.verify_subscribe_dialog_negative), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        finish()
                    }
                })
                .show()
    }
}
