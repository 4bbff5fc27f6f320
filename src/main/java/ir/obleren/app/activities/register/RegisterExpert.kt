/*
 * Shows the experts found for the current user and registers the chosen pair before moving on to
 * the main screen. onCreate attaches an AdapterExpert to the list and calls fetchExpert after a
 * two-second delay. fetchExpert fills the adapter and overwrites dietId and exerciseId with the
 * ids of the first two returned entries. Those two ids are the state shared between the requests:
 * the next button sends them to the server through selectExpert. When the server answers "exist"
 * or "sent", both ids are stored in UserInformation and MainActivity replaces this screen.
 */
package ir.obleren.app.activities.register

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.app.adapters.AdapterExpert
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Expert
import ir.obleren.storage.preference.UserInformation
import kotlinx.android.synthetic.main.activity_expert.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterExpert : AppCompatActivity() {

    lateinit var userInformation: UserInformation
    lateinit var adapter: AdapterExpert
    lateinit var spotsDialog: AlertDialog

    /**
     * selectExpert sends these defaults if fetchExpert has not replaced them yet, so the next
     * button works even before the list arrives.
     */
    var dietId = 5
    var exerciseId = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert)

        userInformation = UserInformation(this)

        adapter = AdapterExpert(0)
        recyclerExpert?.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        recyclerExpert?.adapter = adapter

        recyclerExpert?.visibility = View.VISIBLE

        // Give the screen a moment before loading the expert list
        GlobalScope.launch {
            delay(2000)
            fetchExpert()
        }

        btnFunction()
        toolbar()
    }

    private fun btnFunction() {

        buttonNextExpert.setOnClickListener {
            selectExpert()
        }

    }

    /**
     * Sends whichever dietId and exerciseId fetchExpert last set, along with the action "insert".
     */
    private fun selectExpert() {
        val service = ApiClient.getApiClientNews().create(Services::class.java)
        val username = userInformation.keyUsername

        service.expertSelect("insert", username, dietId, exerciseId)
                .enqueue(object : Callback<Expert> {
                    // A network failure only shows a toast. The user stays on this screen and can
                    // press the button again.
                    override fun onFailure(call: Call<Expert>, t: Throwable) {
                        Toast.makeText(this@RegisterExpert, "اینترنت خود را بررسی کنید و دوباره امتحان کنید", Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<Expert>, response: Response<Expert>) {
                        if (response.isSuccessful) {
                            // Only "exist" or "sent" moves on. Any other reply, a null body or an
                            // unsuccessful HTTP status leaves the screen unchanged and shows no
                            // message.
                            if (response.body()?.response == "exist" || response.body()?.response == "sent") {

                                userInformation.keyCouchExerciseId = exerciseId
                                userInformation.keyCouchDietId = dietId

                                // Replaces the activity's own intent property with the new Intent.
                                // The screen then finishes, so going back does not return here.
                                intent = Intent(this@RegisterExpert, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                })
    }

    fun fetchExpert() {
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val username = userInformation.keyUsername
        services.searchExpert("search", username)
                .enqueue(object : Callback<List<Expert>> {
                    // Hides the searching indicator and shows the retry view. Tapping the retry
                    // view restores the indicator and repeats fetchExpert, and each later failure
                    // sets the listener again.
                    override fun onFailure(call: Call<List<Expert>>, t: Throwable) {

                        searchExpertNotify?.visibility = View.GONE
                        fl_registerExpect_try_connection?.visibility = View.VISIBLE
                        fl_registerExpect_try_connection?.setOnClickListener {
                            searchExpertNotify?.visibility = View.VISIBLE
                            fetchExpert()
                        }
                    }

                    override fun onResponse(call: Call<List<Expert>>, response: Response<List<Expert>>) {
                        // The retry view is shown first and hidden again only on a successful
                        // status. An unsuccessful status therefore leaves it visible with the
                        // searching indicator unchanged.
                        fl_registerExpect_try_connection?.visibility = View.VISIBLE

                        if (response.isSuccessful) {
                            searchExpertNotify?.visibility = View.GONE
                            fl_registerExpect_try_connection?.visibility = View.GONE

                            response.body()?.let {
                                // toMutableList hands the adapter its own copy of the list.
                                adapter.setNewData(it.toMutableList())
                                // Position decides which id is which. For example, a body [{id
                                // 12}, {id 17}] gives dietId 12 and exerciseId 17. A single entry
                                // changes only dietId, and an empty list keeps both previous
                                // values.
                                dietId = it.getOrNull(0)?.id ?: dietId
                                exerciseId = it.getOrNull(1)?.id ?: exerciseId
                            }

                            alert_expertActivity?.visibility = View.VISIBLE

                        }
                    }
                })
    }

    private fun toolbar() {
        toolbarExpert?.title = "مربیان شما"
        toolbarExpert?.setTitleTextColor(Color.parseColor("#000000"))
    }
}
