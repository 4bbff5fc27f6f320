/*
 * Builds the diet screen from two chained server calls. checkDiet reads the request state and
 * switches the panels among three layouts; only when a diet exists does it call getUserDiet, which
 * fills in the diet text, the days left and the progress bar. chatGetVisitCount runs apart from
 * them to set the unread badge. chatPermission is the state these calls share with the chat
 * button: checkDiet sets it for a sent request and getUserDiet for a running diet, and the button
 * reads it on each tap.
 */
package ir.obleren.app.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ir.obleren.R
import ir.obleren.app.fragment.requests.Step1Fragment
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Chat
import ir.obleren.net.model.Diet
import ir.obleren.net.model.Program
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_diet.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The diet hub: the state of the user's diet request, the diet itself once sent, the request
 * steps, the chat with the diet coach and the coach's reviews.
 */
class DietFragment : Fragment() {

    /**
     * remainTime, remainTimeToDays and dietTimeLeftMilli are written only by getUserDiet and stay
     * null until its first answer.
     */
    private var remainTime: Long? = null
    private var remainTimeToDays: Long? = null
    private var dietTimeLeftMilli: Long? = null
    private lateinit var userInformation: UserInformation
    /**
     * Public, and starts at 0, which limits the chat button to its toast.
     */
    var chatPermission: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before checkDiet and chatGetVisitCount, which read the username and coach id
        // from it.
        userInformation = UserInformation(activity)

        toolBar()

        checkDiet()

        // Both this button and the new-request panel replace the screen with Step1Fragment and
        // push a back-stack entry, so Back brings the diet screen back, where onViewCreated runs
        // again and refetches.
        btn_DF_request?.setOnClickListener {
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, Step1Fragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }

        swipeRefresh_DFragment?.setOnRefreshListener {
            // The spinner is stopped at once; loading_DF shows progress while checkDiet waits.
            checkDiet()
            swipeRefresh_DFragment?.isRefreshing = false
        }

        topPanelFunction()
        chatGetVisitCount()
    }

    private fun chatGetVisitCount() {
        val api = ApiClient.getApiClientNews().create(Services::class.java)
        // Asks for the diet chat's count for this user and coach; user_visitcount and chat_diet
        // are fixed labels sent with it.
        val call = api.chatGetVisitCount(userInformation.keyUsername, userInformation.keyCouchDietId, "user_visitcount", "chat_diet")

        call.enqueue(object : Callback<Chat> {
            override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
                if (response.isSuccessful) {
                    // The answer text is read as a number: 0 or less hides the badge, e.g. 3 shows
                    // the badge with 3.
                    if (Integer.parseInt(response.body()?.response ?: throw NullPointerException()) <= 0) {
                        tv_DF_chatCount?.visibility = View.GONE
                    } else {
                        tv_DF_chatCount?.visibility = View.VISIBLE
                        tv_DF_chatCount?.text = response.body()?.response.toString()
                    }
                }
            }

            // A failure keeps the badge as it was.
            override fun onFailure(call: Call<Chat>, t: Throwable) {

            }
        })
    }

    private fun topPanelFunction() {
        fl_DF_newRequest?.setOnClickListener {
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, Step1Fragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }

        ll_DF_chat?.setOnClickListener {
            // Chat opens once a request is sent or a diet is running.
            if (chatPermission == 1) {
                activity?.supportFragmentManager
                        ?.beginTransaction()
                        ?.replace(R.id.fragment_container_mainActivity, ChatFragment(userInformation.keyCouchDietId, "chat_diet"))
                        ?.addToBackStack(null)
                        ?.commit()
            } else {
                Toast.makeText(activity, "دوره شما تمام شده است. لطفا ابتدا درخواست رژیم جدید دهید!", Toast.LENGTH_LONG).show()
            }
        }
    }

    //  check the diet request status on the server
    internal fun checkDiet() {
        // Only a 2xx answer or a failure hides the loader again.
        loading_DF?.visibility = View.VISIBLE

        val api = ApiClient.getApiClientNews().create(Services::class.java)
        val call = api.dietCheck(userInformation.keyUsername, userInformation.keyCouchDietId)

        call.enqueue(object : Callback<Diet> {
            override fun onResponse(call: Call<Diet>, response: Response<Diet>) {
                if (response.isSuccessful) {
                    loading_DF?.visibility = View.GONE

                    // Any other value, or a missing body, leaves the panels as they were; the
                    // review line below is still set.
                    when (response.body()?.response) {
                        "user_have_diet" -> {
                            ll_DF_requestWarning?.visibility = View.GONE
                            btn_DF_request?.visibility = View.GONE
                            tv_DF_waitForDiet?.visibility = View.GONE
                            rl_DF_topPanel?.visibility = View.VISIBLE
                            ll_DF_showDietInPanel?.visibility = View.VISIBLE

                            getUserDiet()
                        }
                        "user_request_not_sent" -> {
                            ll_DF_requestWarning?.visibility = View.VISIBLE
                            btn_DF_request?.visibility = View.VISIBLE
                            tv_DF_waitForDiet?.visibility = View.GONE
                            rl_DF_topPanel?.visibility = View.GONE
                            ll_DF_showDietInPanel?.visibility = View.GONE
                        }
                        "user_request_sent" -> {
                            ll_DF_requestWarning?.visibility = View.GONE
                            btn_DF_request?.visibility = View.GONE
                            tv_DF_waitForDiet?.visibility = View.VISIBLE
                            rl_DF_topPanel?.visibility = View.VISIBLE
                            ll_DF_showDietInPanel?.visibility = View.GONE
                            tv_DF_counter?.text = "رژیم شما هنوز ارسال نشده است"

                            // Chat opens while the request waits for a diet.
                            chatPermission = 1
                        }
                    }

                    //  coach reviews onClickListener
                    tv_DF_review?.text = "کارشناس تغذیه شما:‌ ${response.body()?.fullname} | ${response.body()?.total_review} دیدگاه (مشاهده)"
                    // add with hide, not replace, keeps this fragment and its loaded state under
                    // the profile; Back pops the entry and shows it again with the reverse
                    // animations.
                    tv_DF_review?.setOnClickListener {
                        activity?.supportFragmentManager
                                ?.beginTransaction()
                                ?.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                                        R.anim.enter_from_right, R.anim.exit_to_left)
                                ?.add(R.id.fragment_container_mainActivity, ProfileFragment(userInformation.keyCouchDietId))
                                ?.addToBackStack(null)
                                ?.hide(this@DietFragment)
                                ?.commit()
                    }
                }
            }

            override fun onFailure(call: Call<Diet>, t: Throwable) {
                loading_DF?.visibility = View.GONE
                // The retry panel runs checkDiet again and stays hidden unless that call fails
                // too.
                fl_DF_try_connection?.visibility = View.VISIBLE
                fl_DF_try_connection?.setOnClickListener {
                    loading_DF?.visibility = View.VISIBLE
                    fl_DF_try_connection?.visibility = View.GONE
                    checkDiet()
                }
            }
        })
    }

    //  get diet information from server
    internal fun getUserDiet() {
        val api = ApiClient.getApiClientNews().create(Services::class.java)
        val call = api.getUserDiet(userInformation.keyUsername)

        call.enqueue(object : Callback<Program> {
            override fun onResponse(call: Call<Program>, response: Response<Program>) {
                if (response.isSuccessful) {

                    tv_DF_tip?.text = response.body()?.tip
                    tv_DF_diet?.text = response.body()?.diet
                    dietTimeLeftMilli = response.body()?.diet_time
                    // diet_time is an absolute epoch time in milliseconds; 86400000 ms make a day.
                    remainTime = dietTimeLeftMilli?.minus(System.currentTimeMillis())
                    // E.g. a diet_time ten days ahead gives remainTime 864000000 and
                    // remainTimeToDays 10; division drops the remainder, so 1.9 days shows as 1,
                    // and a time more than a day past gives a negative count.
                    remainTimeToDays = remainTime?.div(86400000)
                    tv_DF_counter?.text = "${remainTimeToDays.toString()} روز تا مراجعه بعدی و درخواست جدید"

                    // The bar runs from 0 to time_in_day and fills as days pass, e.g. time_in_day
                    // 30 with 10 days left sets progress 20.
                    progressbar_DF?.max = response.body()?.time_in_day ?: throw NullPointerException()
                    progressbar_DF?.progress = remainTimeToDays?.let {
                        (response.body()?.time_in_day ?: throw NullPointerException()) - it.toInt()
                    } ?: throw NullPointerException()

                    if (dietTimeLeftMilli?.toInt() == 0) {
                        tv_DF_counter?.text = "دوره شما به اتمام رسیده است. حالا نوبت مراجعه جدید شما است. بر روی آیکون درخواست جدید بزنید و درخواست رژیم جدید دهید."
                    } else {
                        // A running diet opens the chat, as a sent request does in checkDiet.
                        chatPermission = 1
                    }
                }
            }

            // A failure leaves the panel texts as they were.
            override fun onFailure(call: Call<Program>, t: Throwable) {

            }
        })
    }

    /**
     * The cast throws unless the host is an AppCompatActivity; the toolbar then becomes its action
     * bar, showing an up arrow.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar_DFragment)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar_DFragment?.setTitle("برنامه غذایی سفارشی")
        toolbar_DFragment?.setTitleTextColor(Color.parseColor("#000000"))
        // The up arrow does what the system Back does in the host activity.
        toolbar_DFragment?.setNavigationOnClickListener { activity!!.onBackPressed() }
    }
}
