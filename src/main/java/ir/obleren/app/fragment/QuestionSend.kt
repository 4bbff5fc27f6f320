/*
 * Shows a form where the user writes a question with a title and a description, and submits it to
 * the server. When the view is created, the fragment sets up the toolbar, the live character
 * counters and the anonymity checkbox. It then asks the server, using the stored username, whether
 * sending is allowed; while it waits it shows a loader, and on failure it shows a retry frame. The
 * next button checks that both fields have text and then posts the title, the description and the
 * isPrivate flag. The response string in the reply decides whether the screen closes, an error
 * toast appears or a payment dialog opens.
 */
package ir.obleren.app.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ir.obleren.R
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Questions
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.dialog_payment_error.*
import kotlinx.android.synthetic.main.fragment_question_send.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class QuestionSend : Fragment() {

    /**
     * Sent as the last argument of sendQuestions: 1 when the checkbox is ticked, 0 otherwise. It
     * starts at 0, so the question is not private unless the box is clicked.
     */
    private var isPrivate : Int = 0 ;
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userInformation:UserInformation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_send, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before checkPermissionBeforeSend and sendQuestionToServer, because both read
        // keyUsername from it.
        userInformation = UserInformation(activity)

        toolBar()

        setupEdittext()

        // Runs on every view creation, and the loader stays visible until a successful response
        // hides it.
        checkPermissionBeforeSend()

        btnFunction()

        ib_questionSendFragment_close.setOnClickListener {
            alert_questionSen_info.visibility = View.GONE
        }

    }

    private fun btnFunction() {

        btn_questionSend_next?.setOnClickListener {

            // Trimming makes whitespace-only input, such as "   ", count as empty, so both fields
            // need real characters.
            if (et_questionSend_title.text.trim().isNotEmpty() && et_questionSend_desc.text.trim().isNotEmpty()) {
                // The "sent" and "unsent1" replies and a failed call each end with
                // revertAnimation.
                btn_questionSend_next.startAnimation()
                sendQuestionToServer()
            } else {
                et_questionSend_title?.error = "عنوان نباید خالی باشد"
                et_questionSend_desc?.error = "توضیحات نباید خالی باشد"
            }

        }

    }

    /**
     * Each failure shows the retry frame, and clicking that frame calls this method again, so the
     * user can keep retrying until a response succeeds.
     */
    fun checkPermissionBeforeSend ()
    {
        fl_questionSend_try_connection?.visibility = View.GONE
        loading_questionSend?.visibility = View.VISIBLE

        val keyUsername = userInformation.keyUsername

        // A new Services instance is created on every call; the first argument selects the
        // server-side action.
        ApiClient.getApiClientNews().create(Services::class.java).questionCheckBeforeSend("checkbefrsendquestion",keyUsername)
            .enqueue(object : Callback<Questions> {
                override fun onFailure(call: Call<Questions>, t: Throwable) {

                    loading_questionSend?.visibility = View.GONE
                    fl_questionSend_try_connection?.visibility = View.VISIBLE
                    // Each failure sets a new listener, which replaces the previous one rather
                    // than adding another.
                    fl_questionSend_try_connection?.setOnClickListener {
                        checkPermissionBeforeSend ()
                    }
                }
                // A successful HTTP response hides the loader; any other status is handled as a
                // failure. The body is not read here.
                override fun onResponse(call: Call<Questions> , response: Response<Questions>) {
                   if (response.isSuccessful)
                   {
                       loading_questionSend?.visibility = View.GONE
                   } else {
                       // Wrapping a non-2xx response in HttpException sends it down the same retry
                       // path as a network error.
                       onFailure(call, HttpException(response))
                   }
                }
            })
    }

    private fun sendQuestionToServer ()
    {
        val keyUsername = userInformation.keyUsername
        // The text is sent exactly as typed, untrimmed, even though the validation checked the
        // trimmed text.
        val title_question = et_questionSend_title?.text.toString()
        val desc_question = et_questionSend_desc?.text.toString()

        ApiClient.getApiClientNews().create(Services::class.java).sendQuestions("insert",keyUsername,title_question,desc_question,isPrivate)
            .enqueue(object : Callback<Questions> {
                override fun onFailure(call: Call<Questions>, t: Throwable) {
                    // The callback can arrive after the view is destroyed, and the lines below use
                    // synthetic views without ?., so the method returns early.
                    if (view == null) return

                    Toast.makeText(activity,"خطا در برقراری ارتباط! لطفا اینترنت خود را بررسی کنید",Toast.LENGTH_LONG).show()
                    btn_questionSend_next.revertAnimation()
                }
                override fun onResponse(call: Call<Questions> , response: Response<Questions>) {
                    if (view == null) return
                    if (response.isSuccessful)
                    {
                        val question_response = response.body()
                        // When the response is "sent", the screen closes; "unsent1" shows a toast
                        // and resets the button; "expired" opens the payment dialog. Any other
                        // value, or a null body, changes nothing.
                        if (question_response?.response == "sent")
                        {
                            btn_questionSend_next.revertAnimation()
                            Toast.makeText(activity,"سوال شما با موفقیت ارسال شد و پس از بازبینی منتشر خواهد شد",Toast.LENGTH_LONG).show()
                            activity?.onBackPressed()

                        } else if (response.body()?.response == "unsent1") {

                            Toast.makeText(activity,"خطایی!! به وجود آمده است لطفا دقایق دیگر امتحان کنید",Toast.LENGTH_LONG).show()
                            btn_questionSend_next.revertAnimation()

                        } else if (response.body()?.response == "expired") {

                            showDialogPaymentError()

                        }
                    }
                }
            })
    }

    private fun setupEdittext() {

        et_questionSend_title?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 80; for example, 12 characters display "12/80".
                // It only displays the count and does not limit input.
                tv_questionSend_char_title?.text = (s.toString().length).toString() + "/80"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        et_questionSend_desc?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Works the same way with a limit of 500; for example, 230 characters display
                // "230/500".
                tv_questionSend_char_desc?.text = (s.toString().length).toString() + "/500"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        cb_questionSend_unknown?.setOnClickListener {
            // A click listener reads isChecked after the toggle has happened, so the flag matches
            // the box's new state.
            if (cb_questionSend_unknown.isChecked)
            {
                isPrivate = 1
            } else {
                isPrivate = 0
            }
        }

    }

    private fun showDialogPaymentError ()
    {
        // context!! throws if the fragment is detached; this method is only reached after the view
        // == null guard.
        val mBuilder = AlertDialog.Builder(context!!)
        mBuilder.setView(R.layout.dialog_payment_error)
        val mAlertDialog = mBuilder.create()
        // A fully transparent window background, so only the inflated layout's own background shows.
        mAlertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog.show()

        mAlertDialog.btn_dialogPayment_send?.setOnClickListener {

        }
        // Cancel only closes the dialog; the send button stays in its animated state.
        mAlertDialog.btn_dialogPayment_cancel?.setOnClickListener {
            mAlertDialog.dismiss()
        }

    }

    /**
     * Makes the toolbar the activity's action bar. The cast throws ClassCastException if the host
     * is not an AppCompatActivity.
     */
    @SuppressLint("ResourceAsColor")
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(ll_toolbar_questionSend);
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true);
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true);
        ll_toolbar_questionSend?.title = "ارسال سوال";
        ll_toolbar_questionSend?.setTitleTextColor(Color.parseColor("#000000"));
        // The up arrow behaves like the system back button; activity!! throws if the fragment is
        // detached.
        ll_toolbar_questionSend?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }

    }

}
