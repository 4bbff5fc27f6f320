/*
 * Runs a workout-pack purchase through the inherited payment flow, then confirms it with the
 * server before answering the calling screen. onCreate reads the username and pack id from the
 * intent extras and calls requestPayment, and createPayment builds the request from those values
 * and the stored exercise id. The base class reports back through onSuccessPayment,
 * onPaymentCancel or onPaymentFailed. Only success leads to checkSubscribe, which fetches user
 * details and, when a body arrives, marks the workout pack as owned in secure storage. The caller
 * gets RESULT_OK only on that path, while cancel and failure set RESULT_CANCELED.
 */
package ir.obleren.app.activities

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ir.obleren.R
import ir.obleren.core.payment.Payment
import ir.obleren.core.payment.ZarinPalActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.model.MainModel
import ir.obleren.storage.preference.SecurePreference
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestSave
import org.json.JSONObject
import retrofit2.Response

class PaymentWorkoutActivity : ZarinPalActivity() {

    /**
     * Both are set from the intent extras in onCreate and must be assigned before createPayment
     * reads them as query values.
     */
    private lateinit var username: String
    private lateinit var packId : String

    companion object {
        const val EXTRA_KEY_USERNAME = "extra_username"
        const val EXTRA_KEY_PACK_ID = "extra_pack_id"
    }

    private lateinit var userReqestSave: UserReqestSave
    private lateinit var userInformation: UserInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userReqestSave = UserReqestSave(this)
        userInformation = UserInformation(this)

        val bundle = intent.extras
        bundle?.let {
            // A missing extra gives an empty string rather than null, so each query in
            // createPayment still has a value.
            username = bundle.getString(EXTRA_KEY_USERNAME, "")
            packId = bundle.getString(EXTRA_KEY_PACK_ID, "")
        }

        // Runs after the extras are read, because createPayment needs username and packId to be
        // set first.
        requestPayment()
    }

    /**
     * The server receives the user's mobile, the pack id and the coach id, which comes from
     * keyExerciseId converted to a string.
     */
    override fun createPayment(): Payment {
        return Payment.Builder()
                .setServerUrl("https://payments.example/fitness/payment_workout_video.php")
                .setLogo(R.drawable.ic_android_white_36dp)
                .addQueries(
                        hashMapOf(
                                Pair("mobile", username),
                                Pair("packId", packId),
                                Pair("coachId", userInformation.keyExerciseId.toString())
                        )
                )
                .build()
    }


    override fun onSuccessPayment(params: JSONObject) {
        // The pack is recorded only after the follow-up user-details request in checkSubscribe
        // succeeds.
        checkSubscribe()
    }

    override fun onPaymentCancel() {
        Toast.makeText(this, "خرید لغو شد", Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onPaymentFailed(exception: Exception) {
        Toast.makeText(this, getString(R.string.payment_failed_message), Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun checkSubscribe() {
        val userInformation = UserInformation(this)

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // loading view, toasts and finish all run on the UI thread.
        ApiClient.getServices().getUserDetails(userInformation.keyUsername, "main")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<MainModel>> {
                override fun onSubscribe(d: Disposable) {
                    showLoading(true, getString(R.string.check_subscribe))
                }

                override fun onSuccess(t: Response<MainModel>) {
                    // The pack flag is set only when a body is present. An empty body still shows
                    // the success toast and returns RESULT_OK.
                    if (t.body() != null) {
                        SecurePreference.getInstance(this@PaymentWorkoutActivity)
                                .setWorkoutPack(true)
                    }

                    Toast.makeText(this@PaymentWorkoutActivity, "پرداخت موفق آمیز بود", Toast.LENGTH_LONG).show()
                    showLoading(false)

                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // A network error leaves the pack flag unset and opens the retry dialog instead of
                // finishing.
                override fun onError(t: Throwable) {
                    showLoading(false)
                    verifySubscribeFailed()
                }
            })
    }

    /**
     * The positive button reruns checkSubscribe, so each new failure brings this dialog back. The
     * negative button finishes without setting a result here.
     */
    private fun verifySubscribeFailed() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.verify_subscribe_dialog_title))
                .setMessage(getString(R.string.verify_subscribe_dialog_message))
                .setPositiveButton(getString(R.string.verify_subscribe_dialog_positive)) { dialog, which ->
                    dialog.cancel()
                    checkSubscribe()
                }
                .setNegativeButton(getString(R.string.verify_subscribe_dialog_negative)) { dialog, which ->
                    dialog.cancel()
                    finish()
                }
                .show()
    }
}
