/*
 * Shows the current user's workout plan request status and lets them request a new plan, open the
 * workout video, chat with their coach or view the coach's profile. After the view is created,
 * checkDiet asks the server for the request status and switches the panels to match. When a plan
 * exists, getUserPlan fills in the tip, plan text, days-left counter and progress bar. The
 * chatPermission flag starts at 0 and only the network callbacks set it to 1; the chat click
 * handler reads it. userInformation has to be assigned before any request is built, because every
 * call reads the username or exercise id from it.
 */
package ir.obleren.app.fragment.workout.req

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ir.obleren.R
import ir.obleren.app.fragment.ChatFragment
import ir.obleren.app.fragment.ProfileFragment
import ir.obleren.app.fragment.workout.VideoWorkoutFragment
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Chat
import ir.obleren.net.model.WorkoutPlan
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_wokout_exericse_request.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class WorkoutExerciseRequestFragment : Fragment() {

    /**
     * Set only in getUserPlan: plan_time minus the current time in milliseconds, then that value
     * in whole days, with plan_time stored in dietTimeLeftMilli.
     */
    private var remainTime: Long? = null
    private var remainTimeToDays: Long? = null
    private var dietTimeLeftMilli: Long? = null
    private lateinit var userInformation: UserInformation
    /**
     * Starts at 0 and is set to 1 by a "user_request_sent" status or by a plan whose time has not
     * run out; nothing shown ever sets it back to 0.
     */
    var chatPermission: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.supportFragmentManager?.beginTransaction()?.show(this)
        return inflater.inflate(R.layout.fragment_wokout_exericse_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before checkDiet and chatGetVisitCount, which read this lateinit field; reading
        // it earlier throws UninitializedPropertyAccessException.
        userInformation = UserInformation(activity)

        toolBar()

        checkDiet()

        // Replaces this screen with step 0 of the request flow and adds the change to the back
        // stack, so Back returns here with a freshly created view.
        btn_WERF_request?.setOnClickListener {
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, WorkoutPlanStep0Fragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }

        // The swipe indicator is cleared at once rather than when the response arrives;
        // loading_WERF shows progress while checkDiet runs.
        swipeRefrsh_WERFragment?.setOnRefreshListener {
            checkDiet()
            swipeRefrsh_WERFragment?.isRefreshing = false
        }

        topPanelFunction()
        chatGetVisitCount()


    }

    /**
     * Fetches the coach chat badge count for the current exercise id on the "chat_workout"
     * channel; a failed call is ignored and the badge keeps its layout state.
     */
    private fun chatGetVisitCount() {
        val api = ApiClient.getApiClientNews().create(Services::class.java)
        val call = api.chatGetVisitCount(userInformation.keyUsername, userInformation.keyExerciseId, "user_visitcount", "chat_workout")

        call.enqueue(object : Callback<Chat> {
            override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
                if (response.isSuccessful) {
                    // The body's response string is parsed as an integer: "0" or a negative value
                    // hides the badge, and "3" shows "3". A null body throws NullPointerException,
                    // and non-numeric text throws NumberFormatException.
                    if (Integer.parseInt(response.body()?.response ?: throw NullPointerException()) == 0 || Integer.parseInt(response.body()?.response ?: throw NullPointerException()) <= 0) {
                        tv_WERF_chatCount?.visibility = View.GONE
                    } else {
                        tv_WERF_chatCount?.visibility = View.VISIBLE
                        tv_WERF_chatCount?.text = response.body()?.response.toString()
                    }
                }
            }

            override fun onFailure(call: Call<Chat>, t: Throwable) {

            }
        })

    }

    private fun topPanelFunction() {
        // The video screen is added on top and this fragment is hidden rather than replaced, so
        // this view and its loaded plan survive until the user presses Back.
        ll_WERF_video.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                    ?.add(R.id.fragment_container_mainActivity, VideoWorkoutFragment())
                    ?.addToBackStack(null)
                    ?.hide(this)
                    ?.commit()

        }
        fl_WERF_newRequest.setOnClickListener {
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, WorkoutPlanStep0Fragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }

        ll_WERF_chat.setOnClickListener {
            // Chat opens only after a callback has set the permission to 1; before the first
            // response arrives, a tap shows the "period ended" toast.
            if (chatPermission == 1) {
                activity?.supportFragmentManager
                        ?.beginTransaction()
                        ?.replace(R.id.fragment_container_mainActivity, ChatFragment(userInformation.keyExerciseId, "chat_workout"))
                        ?.addToBackStack(null)
                        ?.commit()
            } else {
                Toast.makeText(activity, "دوره شما تمام شده است. لطفا ابتدا درخواست دوره جدید دهید!", Toast.LENGTH_LONG).show()
            }
        }
    }

    //  check the workout plan request status on the server
    internal fun checkDiet() {
        // This is hidden on success or failure; a non-successful HTTP response is handled as a
        // failure.
        loading_WERF?.visibility = View.VISIBLE

        val api = ApiClient.getApiClientNews().create(Services::class.java)
        val call = api.workoutPlanCkeck(userInformation.keyUsername, userInformation.keyExerciseId)

        call.enqueue(object : Callback<WorkoutPlan> {
            override fun onResponse(call: Call<WorkoutPlan>, response: Response<WorkoutPlan>) {
                // Ignores responses that arrive after the view is destroyed, when the synthetic
                // view references would be null.
                if (view == null) return
                if (response.isSuccessful) {
                    loading_WERF?.visibility = View.GONE

                    // Any status other than these three leaves every panel as it was, but the
                    // coach review line below is still filled in. For "user_have_plan" the chat
                    // permission is decided later by getUserPlan, not here.
                    when (response.body()?.response) {
                        "user_have_plan" -> {

                            ll_WERF_requestWarning?.visibility = View.GONE
                            btn_WERF_request?.visibility = View.GONE
                            tv_WERF_waitForDiet?.visibility = View.GONE
                            rl_WERF_topPanel?.visibility = View.VISIBLE
                            ll_WERF_showPlanInPanel?.visibility = View.VISIBLE

                            getUserPlan()

                        }
                        "user_request_not_sent" -> {

                            ll_WERF_requestWarning?.visibility = View.VISIBLE
                            btn_WERF_request?.visibility = View.VISIBLE
                            tv_WERF_waitForDiet?.visibility = View.GONE
                            rl_WERF_topPanel?.visibility = View.GONE
                            ll_WERF_showPlanInPanel?.visibility = View.GONE

                        }
                        "user_request_sent" -> {

                            ll_WERF_requestWarning?.visibility = View.GONE
                            btn_WERF_request?.visibility = View.GONE
                            tv_WERF_waitForDiet?.visibility = View.VISIBLE
                            rl_WERF_topPanel?.visibility = View.VISIBLE
                            ll_WERF_showPlanInPanel?.visibility = View.GONE
                            tv_WERF_counter?.text = "تمرین شما هنوز ارسال نشده است"

                            chatPermission = 1
                        }
                    }

                    //  coach reviews onClickListener
                    tv_WERF_review.text = "مربی ورزش شما:‌ ${response.body()?.fullname} | ${response.body()?.total_review} دیدگاه (مشاهده)"
                    // Adds the coach profile over this hidden fragment with slide animations, so
                    // Back reveals this screen unchanged.
                    tv_WERF_review.setOnClickListener {
                        activity?.supportFragmentManager
                                ?.beginTransaction()
                                ?.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                                        R.anim.enter_from_right, R.anim.exit_to_left)
                                ?.add(R.id.fragment_container_mainActivity, ProfileFragment(userInformation.keyExerciseId))
                                ?.addToBackStack(null)
                                ?.hide(this@WorkoutExerciseRequestFragment)
                                ?.commit()
                    }

                } else {
                    // A non-2xx reply is passed to onFailure as an HttpException, so HTTP errors
                    // and network errors both show the retry frame.
                    onFailure(call, HttpException(response))
                }
            }

            // Each failure sets a new listener on the retry frame, replacing the old one; a tap
            // shows loading again and repeats the whole status check.
            override fun onFailure(call: Call<WorkoutPlan>, t: Throwable) {
                loading_WERF?.visibility = View.GONE
                fl_WERF_try_connection?.visibility = View.VISIBLE
                fl_WERF_try_connection?.setOnClickListener {
                    loading_WERF?.visibility = View.VISIBLE
                    fl_WERF_try_connection?.visibility = View.GONE
                    checkDiet()
                }
            }
        })
    }

    //  get plan information from server
    internal fun getUserPlan() {
        val api = ApiClient.getApiClientNews().create(Services::class.java)
        // Looks the plan up by username only, unlike the status check, which also sends the
        // exercise id.
        val call = api.getUserPlan(userInformation.keyUsername)

        call.enqueue(object : Callback<WorkoutPlan> {
            override fun onResponse(call: Call<WorkoutPlan>, response: Response<WorkoutPlan>) {
                if (response.isSuccessful) {

                    tv_WERF_tip?.text = response.body()?.tip
                    tv_WERF_plan?.text = response.body()?.plan
                    dietTimeLeftMilli = response.body()?.plan_time
                    remainTime = dietTimeLeftMilli?.minus(System.currentTimeMillis())
                    // Integer division truncates: plan_time three days and five hours ahead gives
                    // 277,200,000 ms, and dividing by 86,400,000 gives 3.
                    remainTimeToDays = remainTime?.div(86400000)
                    tv_WERF_counter?.text = "${remainTimeToDays.toString()} روز تا مراجعه بعدی و درخواست جدید"

                    // The bar counts elapsed days: with time_in_day 30 and 3 days remaining, max
                    // is 30 and progress is 27. A null time_in_day or plan_time throws
                    // NullPointerException.
                    progressbar_WERF?.max = response.body()?.time_in_day ?: throw NullPointerException()
                    progressbar_WERF?.progress = remainTimeToDays?.let {
                        (response.body()?.time_in_day ?: throw NullPointerException()) - it.toInt()
                    } ?: throw NullPointerException()

                    // Only when plan_time converts to 0 as an Int is the ended-period message
                    // shown and chat left locked; any other value grants chat.
                    if (dietTimeLeftMilli?.toInt() == 0) {
                        tv_WERF_counter?.text = "دوره شما به اتمام رسیده است. حالا نوبت مراجعه جدید شما است. بر روی آیکون درخواست جدید بزنید و درخواست برنامه تمرین جدید دهید."
                    } else {
                        chatPermission = 1
                    }
                }
            }

            // Failures are ignored, so the counter keeps any earlier text, such as the "not sent
            // yet" message set by checkDiet.
            override fun onFailure(call: Call<WorkoutPlan>, t: Throwable) {

            }
        })

    }

    /**
     * Casts the host activity to AppCompatActivity and throws ClassCastException if it is not one.
     * The toolbar arrow calls onBackPressed, which pops the back-stack entries that this
     * fragment's transactions added.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar_WERFragment)

        //  enable back arrow
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        //  custom title
        toolbar_WERFragment?.setTitle("برنامه سفارشی تمرین")

        //  toolbar title color
        toolbar_WERFragment?.setTitleTextColor(Color.parseColor("#000000"))

        //  button back click
        toolbar_WERFragment?.setNavigationOnClickListener { activity!!.onBackPressed() }
    }


}
