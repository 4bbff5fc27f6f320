/*
 * Shows the workout landing screen: a header image, an intro card, a list of workout courses
 * loaded from the server, and buttons that open the course, intro, private-plan and chat screens
 * on top of it. onViewCreated sets up the toolbar, list and click handlers, then getPackages fills
 * the intro card and the adapter from one network response. The intro card takes the item whose id
 * is 0, and every other item goes into the list. When the stored workout-pack flag is set, a chat
 * entry appears and chatGetVisitCount fills its message counter. Network callbacks return early
 * once the view is gone, because requireView would throw.
 */
package ir.obleren.app.fragment.workout

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import com.squareup.picasso.Picasso

import ir.metrix.sdk.Metrix
import ir.obleren.R
import ir.obleren.app.adapters.AdapterWorkout
import ir.obleren.app.fragment.ChatFragment
import ir.obleren.app.fragment.workout.req.WorkoutExerciseRequestFragment
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Chat
import ir.obleren.net.model.Practice
import ir.obleren.net.model.Workout
import ir.obleren.storage.preference.SecurePreference
import ir.obleren.storage.preference.UserInformation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class WorkoutMainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activity?.supportFragmentManager?.beginTransaction()?.show(this)?.commit()

        return inflater.inflate(R.layout.fragment_workout_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before setupRecyclerView and chatGetVisitCount run, since both send
        // requests built from userInformation; a missing activity throws here instead.
        userInformation = UserInformation(activity ?: throw NullPointerException())

        setToolbar()

        Picasso.get().load("https://fitness-app.example/fitness/uploads/workout/workout_header.jpg")
            .into(requireView().findViewById<ImageView>(R.id.imageHeaderWorkoutMain))

        val securePreference = SecurePreference.getInstance(activity)

        val workoutPack = securePreference.getWorkoutPack()

        setupRecyclerView()

        // The retry frame is made visible only by getPackages' failure path; tapping it repeats
        // the whole load.
        requireView().findViewById<FrameLayout>(R.id.fl_workoutFragment_try_connection)
            ?.setOnClickListener { getPackages() }

        requireView().findViewById<ImageView>(R.id.iv_workoutMainFragment_warning)?.setOnClickListener {

            // Shows a fixed Persian notice through the custom dialog in dialogNotify.
            dialogNotify(
                "اطلاعیه",
                "حتما ابتدا مقدمه که توسط مربی شخصی خودتان آماده شده است را ببینید" +
                        " تا با روند کامل دوره آشنا شوید. به محض فعال کردن دوره، در همین صفحه آیکن چت با مربی شخصیتان برای شما فراهم می شود و می توانید با او در تماس باشید. " +
                        "\nبه غیر از دوره اول و دوم مابقی دوره ها را می توانید بدون انجام دادن دوره های قبلی شروع کنید" +
                        "\nبرای سفارش برنامه تمرینی در خانه به صورت خصوصی و یا برنامه باشگاه به صورت خصوصی در پایین صفحه از بخش سفارش برنامه خصوصی اقدام کنید"
            )
        }

        requireView().findViewById<Button>(R.id.btnworkout_mainFragment_plan).setOnClickListener {

            // Adds the request screen and hides this one instead of replacing it, so this fragment
            // keeps its view and loaded list, and popping the back stack just shows it again.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity,
                    WorkoutExerciseRequestFragment()
                )
                ?.addToBackStack(null)?.hide(this)
                ?.commit()
        }

        // The flag comes from SecurePreference; only when it is true is the chat entry shown and
        // its counter requested.
        if (workoutPack) {
            chatGetVisitCount()

            requireView().findViewById<FrameLayout>(R.id.fl_workoutMainFragment_message)
                ?.visibility = View.VISIBLE

            requireView().findViewById<FrameLayout>(R.id.fl_workoutMainFragment_message)
                ?.setOnClickListener {

                    // Unlike the other navigations this replaces the container, so this fragment's
                    // view is destroyed and, on return, onViewCreated runs again and repeats every
                    // request.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(
                            R.id.fragment_container_mainActivity,
                            ChatFragment(userInformation.keyExerciseId, "exercise")
                        )
                        ?.addToBackStack(null)?.commit()
                }
        }

        //-- Metrix events
        Metrix.getInstance().newEvent("ylxnm")
        // Both events are sent every time the view is created, not only on the first visit.
        Metrix.getInstance().newEvent("bgfef")
    }

    /**
     * Lateinit, so reading it before onViewCreated throws; both network callbacks and the chat
     * click read it later.
     */
    private lateinit var userInformation: UserInformation

    private fun setToolbar() {

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbarWorkoutMain))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        requireView().findViewById<Toolbar>(R.id.toolbarWorkoutMain)?.title = ""

        requireView().findViewById<Toolbar>(R.id.toolbarWorkoutMain)?.setNavigationOnClickListener {

            // The toolbar's up arrow acts like the system back button, popping whichever
            // transaction put this screen in front.
            activity?.onBackPressed()
        }
    }

    /**
     * Asks the server for the chat count for this user's exercise id, using fixed action and type
     * strings; the result only drives the counter badge.
     */
    private fun chatGetVisitCount() {

        val services = ApiClient.getApiClientNews().create(Services::class.java)

        services.chatGetVisitCount(
            userInformation.keyUsername,
            userInformation.keyExerciseId,
            "user_visitcount",
            "exercise"
        ).enqueue(object : Callback<Chat> {

            override fun onResponse(call: Call<Chat>, response: Response<Chat>) {
                // The reply can arrive after the view is destroyed; without this check requireView
                // would throw.
                if (view == null) return

                if (response.isSuccessful) {

                    // The count arrives as a string and is parsed; a null body, a null field or
                    // text that is not a number throws here. Example: "3" shows the badge with 3,
                    // and "0" hides it.
                    if (Integer.parseInt(response.body()?.response ?: throw NullPointerException()) != 0 &&
                        Integer.parseInt(response.body()?.response ?: throw NullPointerException()) > 0
                    ) {

                        requireView().findViewById<TextView>(R.id.tv_mainFragment_messageCounter)
                            ?.visibility = View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tv_mainFragment_messageCounter)
                            ?.text = response.body()?.response.toString()
                    } else {

                        requireView().findViewById<TextView>(R.id.tv_mainFragment_messageCounter)
                            ?.visibility = View.GONE
                    }
                }
            }

            // Failures are ignored, so the badge keeps whatever state the layout gave it.
            override fun onFailure(call: Call<Chat>, t: Throwable) {

            }

        })
    }

    /**
     * Created in setupRecyclerView before getPackages runs, and the response callback later hands
     * it data through setNewData.
     */
    lateinit var adapter: AdapterWorkout

    private fun setupRecyclerView() {

        adapter = AdapterWorkout()
        // Only registered child ids reach the child click listener below, so the start button must
        // be added here.
        adapter.addChildClickViewIds(R.id.buttonStartWorkout)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.buttonStartWorkout    -> {

                    // Status decides what a tap on the start button does. Status -1 on a course
                    // whose id is below 3 only shows a toast asking the user to finish the earlier
                    // course first. Statuses 0, 1 and 2 open the course, and other statuses do
                    // nothing in this branch.
                    when {
                        list[position].status == -1 -> {
                            if (list[position].id < 3) {

                                Toast.makeText(context, "لطفا ابتدا دوره قبلی را به اتمام برسانید", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                        // Adds the course screen and hides this one; inside this lambda, this is
                        // still the fragment.
                        list[position].status == 0 ||
                                list[position].status == 1 ||
                                list[position].status == 2 -> {

                            activity?.supportFragmentManager?.beginTransaction()
                                ?.add(
                                    R.id.fragment_container_mainActivity,
                                    CourseShowFragment(list[position])
                                )
                                ?.addToBackStack(null)?.hide(this)
                                ?.commit()
                        }
                        else                        -> {
                        }
                    }

                    // From the third course on, a course can be opened without finishing the earlier ones
                    if (list[position].id >= 3 && list[position].status !in 0..2) {

                        activity?.supportFragmentManager?.beginTransaction()
                            ?.add(
                                R.id.fragment_container_mainActivity,
                                CourseShowFragment(list[position])
                            )
                            ?.addToBackStack(null)?.hide(this)
                            ?.commit()
                    }
                }
            }
        }
        // Must exist before getPackages, whose response appends to it; click positions index into
        // this same list.
        list = ArrayList<Workout>()

        requireView().findViewById<RecyclerView>(R.id.rv_workoutFragment)
            ?.layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.rv_workoutFragment)?.adapter = adapter

        getPackages()
    }

    /**
     * Holds only the non-intro items, in server order, and is the list passed to the adapter; a
     * click position is looked up in it.
     */
    lateinit var list: MutableList<Workout>

    private fun getPackages() {
        // Shows the loading state before the request; each callback below switches to either the
        // list or the retry frame.
        requireView().findViewById<RecyclerView>(R.id.rv_workoutFragment)?.visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.loading_workoutFragment)?.visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_workoutFragment_try_connection)?.visibility =
            View.GONE
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        services.getWorkoutPackages(userInformation.keyUsername).enqueue(object : Callback<List<Workout>> {

            // Used for network errors and, through onResponse, for non-success HTTP codes, so both
            // show the same retry frame.
            override fun onFailure(call: Call<List<Workout>>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<RecyclerView>(R.id.rv_workoutFragment)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.loading_workoutFragment)?.visibility =
                    View.GONE
                requireView().findViewById<FrameLayout>(R.id.fl_workoutFragment_try_connection)?.visibility =
                    View.VISIBLE
            }

            override fun onResponse(
                call: Call<List<Workout>>,
                response: Response<List<Workout>>
            ) {
                if (view == null) return
                if (response.isSuccessful) {
                    requireView().findViewById<RecyclerView>(R.id.rv_workoutFragment)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.loading_workoutFragment)?.visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_workoutFragment_try_connection)?.visibility =
                        View.GONE

                    // A null body on a successful response shows an empty list, because the
                    // loading view is already hidden.
                    response.body()?.let {
                        it.forEach { workout ->

                            when (workout.id) {
                                // The id-0 item fills the intro card instead of becoming a list
                                // row; its image path is appended to the server's fitness base
                                // address.
                                0 -> {

                                    requireView().findViewById<TextView>(R.id.textTitleIntroducingWorkout)?.text =
                                        workout.name
                                    requireView().findViewById<TextView>(R.id.textDescriptionIntroducingWorkout)?.text =
                                        workout.description
                                    requireView().findViewById<CircleImageView>(R.id.imageHeaderIntroducingWorkout)?.let {

                                        Picasso.get().load("https://fitness-app.example/fitness/" + workout.image_header)
                                            .into(requireView().findViewById<CircleImageView>(R.id.imageHeaderIntroducingWorkout))
                                    }
                                    requireView().findViewById<Button>(R.id.buttonOpenIntroducingWorkout)
                                        ?.setOnClickListener {

                                            // Builds a Practice from only the workout's name,
                                            // cover image, video URL and second description; every
                                            // other argument is 0 or empty.
                                            // this@WorkoutMainFragment is needed because inside
                                            // the Callback object a plain this would be the
                                            // Callback.
                                            activity?.supportFragmentManager?.beginTransaction()
                                                ?.add(
                                                    R.id.fragment_container_mainActivity,
                                                    PracticeHelpFragment(
                                                        Practice(
                                                            0,
                                                            0,
                                                            workout.name,
                                                            workout.image_cover,
                                                            "",
                                                            workout.video_url,
                                                            workout.description_2,
                                                            0,
                                                            0,
                                                            0,
                                                            0,
                                                            0,
                                                            0,
                                                            0
                                                        )
                                                    )
                                                )
                                                ?.addToBackStack(null)?.hide(this@WorkoutMainFragment)
                                                ?.commit()

                                            Metrix.getInstance().newEvent("uvrph")
                                        }
                                }
                                else -> {
                                    list.add(workout)
                                }
                            }
                        }
                        // Hands the collected non-intro items to the adapter after the loop has
                        // filled the intro card.
                        adapter.setNewData(list)
                    }
                } else {
                    // Sends the non-success response through onFailure, wrapped as an
                    // HttpException, so the retry screen appears.
                    onFailure(call, HttpException(response))
                }
            }
        })
    }

    private fun dialogNotify(
        titleDialog: String,
        descDialog: String
    ) {
        // Throws if the fragment is no longer attached to a context.
        val mBuilder = AlertDialog.Builder(context!!)
        mBuilder.setView(R.layout.dialog_notify)
        val mDialog = mBuilder.create()
        // Clears the window background so only the custom layout's own drawing is visible.
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is shown before its views are looked up, because AlertDialog only installs
        // the setView layout when it is created, and the lookups would return null before that.
        mDialog.show()

        mDialog.findViewById<TextView>(R.id.tv_dialogNotify_title)?.text = titleDialog
        mDialog.findViewById<TextView>(R.id.tv_dialogNotify_desc)?.text = descDialog
        mDialog.findViewById<TextView>(R.id.tv_tv_dialogNotify_ok)?.setOnClickListener {

            mDialog.dismiss()
        }
    }
}
