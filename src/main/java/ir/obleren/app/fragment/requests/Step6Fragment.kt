/*
 * Collects a free-text note for the last step of a diet request and decides how that request is
 * finished. When the next button is tapped, a blank note is refused. Otherwise the note is stored
 * in UserReqestSave. The dietCount read when the view is created then chooses the route:
 * PurchaseFragment when it is zero, or a confirm dialog that calls sendSingleRequest. That call
 * sends the saved UserInformation and UserReqestSave values to the server and opens DietFragment
 * once the reply reads "sent".
 */
package ir.obleren.app.fragment.requests

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ir.obleren.R
import ir.obleren.app.fragment.DietFragment
import ir.obleren.app.fragment.PurchaseFragment
import ir.obleren.app.utils.HelperShamsi
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Diet
import ir.obleren.storage.preference.SecurePreference
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestSave

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class Step6Fragment : Fragment() {

    /**
     * Holds the answers from the earlier steps. sendSingleRequest reads them back, along with the
     * message stored here.
     */
    private var userReqestSave : UserReqestSave? = null
    /**
     * Read once in onViewCreated, so a later change in SecurePreference is not seen while this
     * view lives.
     */
    private var dietCount: Int = 0

   override  fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_step6, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both stores are built from the activity before any click can reach btnFunction or
        // sendSingleRequest, which read them through ?. calls.
        userInformation = UserInformation(activity)
        userReqestSave = UserReqestSave(activity)

        val instance = SecurePreference.getInstance(activity)
        dietCount = instance.dietCount

        // toolBar and btnFunction both call view!!, so they must run here, after onCreateView has
        // returned the view.
        toolBar()
        btnFunction()

    }

    /**
     * Supplies the username and the coach diet id as the first two arguments of the send call.
     */
    private var userInformation: UserInformation? = null
    private fun btnFunction() {
        view!!.findViewById<Button>(R.id.btn_step6Fragment_next)?.setOnClickListener {

            // Only an empty note is refused. A note of only spaces passes, because isEmpty checks
            // length, not content.
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_step6fragment_message)?.text.toString())){

                // Marks the field itself with an error and also shows a long toast.
                view!!.findViewById<EditText>(R.id.et_step6fragment_message)?.error = "لطفا برای دکتر خود اطلاعات بیشتری از بدن و هدف خود بنویسید!"
                Toast.makeText(activity, "لطفا در قسمت توضیحات بیشتر اطلاعات بیشتری از خود برای دکتر شخصیتان ارسال کنید." +
                        "مثلا اگر سابقه استفاده از دارو ... دارید می توانید اینجا شرح دهید.", Toast.LENGTH_LONG).show()

            }else{



                // The message is saved for both ways. With no diet count stored the user goes to
                // purchase; otherwise a confirmation dialog sends the request directly.
                userReqestSave?.message = view!!.findViewById<EditText>(R.id.et_step6fragment_message)?.text.toString()
                if (dietCount == 0) {
                    // Uses add rather than replace, so this fragment stays under PurchaseFragment,
                    // and back returns here with the note still typed.
                    activity?.supportFragmentManager?.beginTransaction()?.add(R.id.fragment_container_mainActivity,
                            PurchaseFragment())?.addToBackStack(null)?.commit()
                } else {
                    dialogAlert()
                }

            }


        }
    }

    /**
     * The next button stays hidden while the call is in flight, so it can't be tapped twice; it
     * reappears on any reply but "sent", an HTTP error or a network failure.
     */
    private fun sendSingleRequest() {

        // The button is hidden and the progress bar shown before enqueue, so the UI is already in
        // its busy state when the reply arrives.
        view!!.findViewById<Button>(R.id.btn_step6Fragment_next).visibility = View.GONE
        view!!.findViewById<ProgressBar>(R.id.sendProgress_step6Fragment).visibility = View.VISIBLE

        // A new Services proxy is created on every send. The last argument below is the current
        // date formatted by HelperShamsi.
        val servicesGetApi: Services = ApiClient.getApiClientNews().create(Services::class.java)
        servicesGetApi.singleRequestSend(
                userInformation?.keyUsername,
                userInformation?.keyCouchDietId,
                userReqestSave?.message,
                userReqestSave?.howTo,
                userReqestSave?.weight,
                userReqestSave?.bmr,
                userReqestSave?.bmrExercise,
                userReqestSave?.illness,
                userReqestSave?.allergy,
                userReqestSave?.dietType,
                userReqestSave?.medicine,
                userReqestSave?.firstDiet,
                HelperShamsi.shamsiWithFormatNew(HelperShamsi.shamsi())
        ).enqueue(object : Callback<Diet> {
            override fun onResponse(call: Call<Diet>, response: Response<Diet>) {
                // The reply can arrive after the view is destroyed. Without this check, the view!!
                // calls below would throw.
                if (view == null) return

                // Any non-2xx reply is wrapped in an HttpException and passed to onFailure, so
                // every error path restores the button the same way.
                when {
                    response.isSuccessful -> {
                        // Only a successful response whose body reads "sent" counts as delivered;
                        // "unsent" or any other text means the server refused it.
                        if (response.body()?.response == "sent") {
                            Toast.makeText(activity, "درخواست شما با موفقیت ارسال شد. برنامه غذایی شما بین ۲ الی ۶ روز دیگر ارسال خواهد شد", Toast.LENGTH_LONG).show()
                            // Pops every entry on this fragment's back stack, including the
                            // earlier steps. DietFragment is then put on top with its own entry,
                            // so back does not return into the request flow.
                            fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.fragment_container_mainActivity, DietFragment())?.addToBackStack(null)?.commit()

                        } else {
                            Toast.makeText(activity, "مشکلی پیش آمده است! دقایق دیگر امتحان کنید. در صورت تکرار خطا با پشتیبانی تماس بگیرید.", Toast.LENGTH_LONG).show()
                            view!!.findViewById<Button>(R.id.btn_step6Fragment_next).visibility = View.VISIBLE
                            view!!.findViewById<ProgressBar>(R.id.sendProgress_step6Fragment).visibility = View.GONE


                        }
                    }
                    else -> onFailure(call, HttpException(response))
                }

            }

            // Shows no message. It only hands the button back so the user can retry.
            override fun onFailure(call: Call<Diet>, t: Throwable) {
                if (view == null) return
                view!!.findViewById<Button>(R.id.btn_step6Fragment_next).visibility = View.VISIBLE
                view!!.findViewById<ProgressBar>(R.id.sendProgress_step6Fragment).visibility = View.GONE
            }
        })

    }

    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar_step6))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title is set on the Toolbar after it becomes the support action bar.
        view!!.findViewById<Toolbar>(R.id.toolbar_step6)?.title = "مرحله آخر"
        view!!.findViewById<Toolbar>(R.id.toolbar_step6)?.setTitleTextColor(Color.parseColor("#000000"))
        // Back navigation goes through the activity, which pops one back-stack entry.
        view!!.findViewById<Toolbar>(R.id.toolbar_step6)?.setNavigationOnClickListener { activity!!.onBackPressed() }
    }

    private fun dialogAlert() {
        val alert = AlertDialog.Builder(context!!)
        alert.setView(R.layout.dialog_sen_request)
        val dialog = alert.create()
        // The default dialog frame is made transparent, so only the custom layout's own background
        // shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // show() must come before the findViewById calls below. An AlertDialog installs its
        // content view only then, and an earlier lookup returns null, so the ?. calls would attach
        // no listeners.
        dialog.show()

        // The request is started before the dialog is dismissed. Its callback works on the
        // fragment's view, not on the dialog.
        dialog.findViewById<TextView>(R.id.tv_dialogSendRequest_send)?.setOnClickListener(View.OnClickListener {
            sendSingleRequest()
            dialog.dismiss()
        })
        dialog.findViewById<TextView>(R.id.tv_dialogSendRequest_cancel)?.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
    }
}
