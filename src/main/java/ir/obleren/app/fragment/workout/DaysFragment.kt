/*
 * Shows one workout day: a cover image chosen by the `cover_day` argument and a list of practices
 * fetched for the stored username and the `dayId` argument. `onViewCreated` copies the day id into
 * the companion object, sets up the toolbar and image, then builds the recycler, which starts the
 * first fetch. `getDataFromServer` toggles the list, loading and retry views, and on success
 * stores the numbered practices in the companion `list` that item clicks index into. The start
 * button stacks `ShowPracticeFragment` on top and hides this fragment rather than removing it.
 */
package ir.obleren.app.fragment.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import ir.obleren.R
import ir.obleren.app.adapters.AdapterPractice
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Practice
import ir.obleren.storage.preference.UserInformation
import kotlinx.android.synthetic.main.fragment_days.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DaysFragment() : Fragment() {

    /**
     * Both getters read the arguments bundle on every access, so `requireArguments` throws if the
     * fragment was created without arguments.
     */
    private val dayId get() = requireArguments().getInt("dayId")
    private val cover_day get() = requireArguments().getString("cover_day")

    /**
     * Keeping the values in `arguments` rather than fields lets them survive the framework
     * recreating the fragment through the no-argument constructor.
     */
    constructor(dayId: Int, cover_day: String) : this() {
        arguments = Bundle().apply { putInt("dayId", dayId); putString("cover_day", cover_day) }
    }

    lateinit var adapter: AdapterPractice
    lateinit var userInformation: UserInformation

    /**
     * This state is shared by every instance: `dayId` is overwritten each time a view is created
     * and `list` is replaced on each successful fetch.
     */
    companion object {
        var dayId: Int = 0
        var list: List<Practice>? = null
        var currentIndex: Int = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.supportFragmentManager?.beginTransaction()
            ?.show(this)
            ?.commit()

        return inflater.inflate(R.layout.fragment_days, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        DaysFragment.dayId = this.dayId

        // `activity!!` throws if the fragment is not attached at this point.
        userInformation = UserInformation(activity!!)

        setToolbar()

        Picasso.get()
            .load("https://coach-app.example/fitness/${cover_day}")
            .placeholder(R.color.colorPrimary)
            .fit()
            .into(requireView().imageCoverDay)

        setupRecycler()

        requireView().tryPracticeCourse?.setOnClickListener {
            getDataFromServer()
        }

        requireView().buttonStartPractices?.setOnClickListener {
            // Hiding instead of replacing keeps this fragment and its loaded list alive, so
            // popping "practiceShow" shows it again unchanged.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity, ShowPracticeFragment()
                )
                ?.addToBackStack("practiceShow")
                ?.hide(this)
                ?.commit()
        }

    }

    private fun setToolbar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().toolbarDays)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().toolbarDays?.title = ""
        requireView().toolbarDays?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }


    private fun setupRecycler() {
        // Guarantees `list!!` in the click handler below has a non-null list even before any fetch
        // succeeds.
        if (list == null)
            list = ArrayList()

        adapter = AdapterPractice()
        adapter.addChildClickViewIds(R.id.imageHelpPractice)
        // `position` indexes the companion list, which matches the adapter only because both are
        // set from the same `tempList` on success.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(
                    R.id.fragment_container_mainActivity,
                    PracticeHelpFragment(list!![position])
                )
                ?.addToBackStack(null)
                ?.commit()
        }
        requireView().recyclerPracticeCourse?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().recyclerPracticeCourse?.adapter = adapter


        // The fetch starts only after the adapter is attached, since `onResponse` writes straight
        // into `adapter`.
        getDataFromServer()

    }

    private fun getDataFromServer() {

        // Only one of list, loading spinner and retry button is visible at a time; this call
        // starts in the loading state.
        requireView().recyclerPracticeCourse?.visibility = View.GONE
        requireView().loadingPracticeCourse?.visibility = View.VISIBLE
        requireView().tryPracticeCourse?.visibility = View.GONE

        val api = ApiClient.getApiClientNews().create(Services::class.java)
        val call = api.getWorkoutPractice(userInformation.keyUsername, dayId)
        call.enqueue(object : Callback<List<Practice>> {

            override fun onFailure(call: Call<List<Practice>>, t: Throwable) {
                // Callbacks can arrive after the view is destroyed; returning early avoids
                // `requireView` throwing.
                if (view == null) return
                requireView().recyclerPracticeCourse?.visibility = View.GONE
                requireView().loadingPracticeCourse?.visibility = View.GONE
                requireView().tryPracticeCourse?.visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<List<Practice>>,
                response: Response<List<Practice>>
            ) {
                if (view == null) return

                if (response.isSuccessful) {

                    requireView().recyclerPracticeCourse?.visibility = View.VISIBLE
                    requireView().loadingPracticeCourse?.visibility = View.GONE
                    requireView().tryPracticeCourse?.visibility = View.GONE

                    val tempList = ArrayList<Practice>()

                    // This local `list` shadows the companion `list` until the assignment below.
                    val list = response.body()
                    if (list != null) {
                        // Each practice gets its index as `position`, e.g. a three-item body
                        // yields positions 0, 1 and 2.
                        for (i in 0 until list.size) {
                            list[i].position = i
                            tempList.add(list[i])
                        }

                        DaysFragment.list = tempList
                        adapter.setNewData(tempList)
                    }
                }
            }
        })
    }

}
