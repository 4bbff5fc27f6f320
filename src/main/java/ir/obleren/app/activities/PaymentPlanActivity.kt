/*
 * Pays for a workout plan request through the ZarinPalActivity flow, with the same steps as the
 * diet payment screen. onCreate reads the username and pack id from the launch intent and calls
 * requestPayment. The overridden createPayment builds the Payment from the answers stored in
 * UserReqestWorkoutSave and the exercise coach id. The parent reports the outcome through
 * onSuccessPayment, onPaymentCancel or onPaymentFailed. On success, checkSubscribe fetches the
 * user details again before finishing with RESULT_OK, and a failed check opens a retry-or-leave
 * dialog.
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
import ir.obleren.storage.preference.UserReqestWorkoutSave
import org.json.JSONObject
import retrofit2.Response

class PaymentPlanActivity : ZarinPalActivity() {

    /**
     * The caller must put these extra keys in the launch intent. A missing key is read as an empty
     * string.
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

    private lateinit var userReqestWorkoutSave: UserReqestWorkoutSave
    private lateinit var userInformation: UserInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both stores are created before requestPayment, because createPayment reads the coach id
        // and the workout answers from them.
        userReqestWorkoutSave = UserReqestWorkoutSave(this)
        userInformation = UserInformation(this)

        intent.extras?.also {
            username = it.getString(EXTRA_KEY_USERNAME, "")
            packId = it.getString(EXTRA_KEY_PACK_ID, "")
        }

        requestPayment()
    }

    override fun createPayment(): Payment {
        // The mobile query uses the username passed in the intent, while checkSubscribe uses the
        // one stored in UserInformation.
        val mobile = username
        // Only the coach id and age go through toString, while height, weight and message are sent
        // as stored. The date query is the current Shamsi date formatted by HelperShamsi.
        return Payment.Builder()
                .setServerUrl("https://payments.example/fitness/payment_workout_plan.php")
                .setLogo(R.drawable.ic_android_white_36dp)
                .addQueries(hashMapOf(
                    "mobile" to mobile,
                    "packId" to packId,
                    "coach_id" to userInformation.keyExerciseId.toString(),
                    "height" to userReqestWorkoutSave.height,
                    "weight" to userReqestWorkoutSave.weight,
                    "age" to userReqestWorkoutSave.age.toString(),
                    "message" to userReqestWorkoutSave.message,
                    "date" to HelperShamsi.shamsiWithFormatNew(HelperShamsi.shamsi()))
                )
                .build()
    }

    /**
     * The returned params are ignored. The purchase is confirmed by a fresh server request for the
     * user's details.
     */
    override fun onSuccessPayment(params: JSONObject) {
        checkSubscribe()
    }

    /**
     * Cancel and failure both finish with RESULT_CANCELED, so only the toast tells them apart.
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
        val username = UserInformation(this).keyUsername
        // The request runs on the io scheduler, and the callbacks come back on the main thread,
        // where the toasts and finish calls are allowed.
        ApiClient.getServices().getUserDetails(username, "main")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<MainModel>> {
                    // The loader appears as soon as the request is subscribed, and both outcomes
                    // hide it again.
                    override fun onSubscribe(d: Disposable) = showLoading(true, getString(R.string.check_subscribe))
                    // A null body still counts as success, so the activity closes with RESULT_OK
                    // either way.
                    override fun onSuccess(t: Response<MainModel>) {
                        t.body()?.also { SecurePreference.getInstance(this@PaymentPlanActivity).dietCount = it.dietCount }
                        Toast.makeText(this@PaymentPlanActivity, "پرداخت موفق آمیز بود", Toast.LENGTH_LONG).show()
                        showLoading(false)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Any error hides the loader and opens the retry dialog instead of closing the
                    // activity.
                    override fun onError(e: Throwable) {
                        showLoading(false)
                        verifySubscribeFailed()
                    }
                })
    }

    /**
     * The positive button runs checkSubscribe again, and another error reopens this dialog. The
     * negative button finishes without setting a result, so the caller receives the activity's
     * default result.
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
