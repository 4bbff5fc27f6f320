/*
 * Lets the user mark a rest day as done. A button tap sends the stored username and the day id
 * from the arguments to the server, and a reply of 1 pops this screen's back stack entry.
 * isSendToServer blocks repeat taps until a reply or a failure arrives.
 */
package ir.obleren.app.fragment.workout

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ir.obleren.R
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.storage.preference.UserInformation
import kotlinx.android.synthetic.main.fragment_practice_rest_day.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeRestDayFragment() : Fragment() {
    /**
     * The id is read from the arguments so it survives recreation through the no-argument
     * constructor.
     */
    val day_id get() = requireArguments().getInt("day_id")

    constructor(day_id: Int) : this() {
        arguments = Bundle().apply { putInt("day_id", day_id) }
    }

    lateinit var userInformation: UserInformation

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_practice_rest_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any tap, because readDay reads keyUsername from it.
        userInformation = UserInformation(context)
        btn_practiceRestDay.setOnClickListener {
            // Prevents duplicate requests; both callbacks clear the flag again.
            if (!isSendToServer) {
                isSendToServer = true
                readDay()
            }
        }
    }

    private fun readDay() {
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val call = services.readDay(userInformation.keyUsername, day_id)
        call.enqueue(object : Callback<Int> {
            override fun onFailure(call: Call<Int>, t: Throwable) {
                // Callbacks may arrive after the fragment is detached; with no context no toast
                // can be shown, so the callback returns early.
                if (context == null) return
                isSendToServer = false
                Toast.makeText(
                    context,
                    "خطا در اتصال به سرور! لطفا مجددا تلاش کنید",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("LOG_F", t.toString())

            }

            override fun onResponse(call: Call<Int>, response: Response<Int>) {
                if (context == null) return
                isSendToServer = false
                // For an unsuccessful HTTP status nothing is shown; only the flag has been reset.
                if (response.isSuccessful) {
                    val data = response.body()
                    // Only a body of exactly 1 counts as success; a null body or any other value
                    // shows the connection error toast.
                    if (data != null && data == 1) {
                        // Resets the shared DaysFragment index to 0 before leaving this screen.
                        DaysFragment.currentIndex = 0
                        // Pops back through the transaction named practiceRestDay, including it,
                        // which removes this screen.
                        fragmentManager?.popBackStack("practiceRestDay", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        Toast.makeText(
                            context,
                            "روز با موفقیت به اتمام رسید",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            context,
                            "خطا در اتصال به سرور! لطفا مجددا تلاش کنید",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        })
    }

    /**
     * True while a readDay call is in flight; only the click handler sets it.
     */
    var isSendToServer: Boolean = false
}
