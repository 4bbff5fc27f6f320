/*
 * Shows one workout course: a cover image that opens a help screen, and a vertical list of weeks
 * fetched from the server. The Workout comes from the arguments Bundle under the key "workout" and
 * is read again on each access. onViewCreated sets up the toolbar, the header and then the list,
 * and the list setup starts the first fetch. While a fetch runs, and after it ends, only one of
 * three views is visible at a time: the week list, the loading indicator or the retry button.
 */
package ir.obleren.app.fragment.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ir.metrix.sdk.Metrix
import ir.obleren.R
import ir.obleren.app.adapters.AdapterCourseShowWeek
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Practice
import ir.obleren.net.model.WeekCourseShow
import ir.obleren.net.model.Workout
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_course_show.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CourseShowFragment() : Fragment() {

    /**
     * Reads the Workout from the arguments on every access and throws if there are no arguments,
     * so the fragment must be created with a Bundle that holds this key.
     */
    private val workout get() = requireArguments().getSerializable("workout") as Workout

    /**
     * Puts the workout in the arguments rather than in a field, so it is still there when the
     * system recreates the fragment through the no-argument constructor.
     */
    constructor(workout: Workout) : this() {
        arguments = Bundle().apply { putSerializable("workout", workout) }
    }

    lateinit var adapter: AdapterCourseShowWeek
    lateinit var list: MutableList<WeekCourseShow>
    lateinit var userInformation: UserInformation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Commits a show of this fragment each time its view is created, so it is visible even if
        // an earlier transaction hid it.
        activity?.supportFragmentManager?.beginTransaction()?.show(this)?.commit()
        return inflater.inflate(R.layout.fragment_course_show, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any fetch, because getDataFromServer reads keyUsername from it;
        // activity!! throws if the fragment is not attached.
        userInformation = UserInformation(activity!!)
        setToolbar()
        initHeader()
        setupRecycler()
        tryCourseShow?.setOnClickListener {
            getDataFromServer()
        }
        Metrix.getInstance().newEvent("zthuu")
        Metrix.getInstance().newEvent("btkdr")
    }

    private fun setToolbar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbarCourseShow)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbarCourseShow?.title = ""
        toolbarCourseShow?.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    private fun initHeader() {
        // The cover path is built from workout.image_cover; the primary color shows until the
        // image loads, and fit() scales the image to the view's size.
        Picasso.get().load("https://fitness-app.example/fitness/${workout.image_cover}")
            .placeholder(R.color.colorPrimary)
            .fit()
            .into(imageCoverCourseShow)
        imageCoverCourseShow.setOnClickListener {
            // Builds a Practice from the workout's name, cover, video and second description, with
            // zero or empty values for the other fields. It is added on top of this fragment,
            // which is hidden, and the back stack entry lets Back reverse both steps.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity,
                    PracticeHelpFragment(
                        Practice(
                            0, 0, workout.name, workout.image_cover, "",
                            workout.video_url, workout.description_2,
                            0, 0, 0, 0, 0, 0, 0
                        )
                    )
                )?.addToBackStack(null)?.hide(this)?.commit()
        }
    }

    private fun setupRecycler() {
        adapter = AdapterCourseShowWeek(this, workout.day_cover)
        recyclerWeeksCourseShow?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerWeeksCourseShow?.adapter = adapter
        // Starts empty; a successful response appends into it, and the whole list is then handed
        // to the adapter.
        list = ArrayList()
        // Needs adapter and list to be set already, because the callback writes into both.
        getDataFromServer()
    }

    private fun getDataFromServer() {
        // Loading state: the list and the retry button are hidden and only the indicator shows.
        recyclerWeeksCourseShow?.visibility = View.GONE
        loadingCourseShow?.visibility = View.VISIBLE
        tryCourseShow?.visibility = View.GONE
        ApiClient.getApiClientNews().create(Services::class.java)
            .getWorkoutData(userInformation.keyUsername, workout.id)
            .enqueue(object : Callback<List<WeekCourseShow>> {
                override fun onResponse(
                    call: Call<List<WeekCourseShow>>,
                    response: Response<List<WeekCourseShow>>
                ) {
                    // A successful response shows the list; an error status is handled as a
                    // failure. A null body shows an empty list.
                    if (response.isSuccessful) {
                        recyclerWeeksCourseShow?.visibility = View.VISIBLE
                        loadingCourseShow?.visibility = View.GONE
                        tryCourseShow?.visibility = View.GONE
                        response.body()?.let {
                            list.addAll(it)
                            adapter.setNewData(list)
                        }
                    } else {
                        // Wraps the error response in an HttpException and passes it to onFailure,
                        // so error statuses and network errors end in the same retry state.
                        onFailure(call, HttpException(response))
                    }
                }

                // On a failure only the retry button is shown, and tapping it calls
                // getDataFromServer() again.
                override fun onFailure(call: Call<List<WeekCourseShow>>, t: Throwable) {
                    recyclerWeeksCourseShow?.visibility = View.GONE
                    loadingCourseShow?.visibility = View.GONE
                    tryCourseShow?.visibility = View.VISIBLE
                }
            })
    }

}
