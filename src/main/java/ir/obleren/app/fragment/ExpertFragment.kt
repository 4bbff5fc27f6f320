/*
 * Shows a vertical list of experts fetched from the server for the stored username, and opens a
 * profile screen when an item's card is tapped. onViewCreated builds the adapter with an empty
 * backing list, attaches it to the RecyclerView, then starts the fetch and sets up the toolbar.
 * fetchCoach shows a loading overlay and enqueues an asynchronous "search" request. On success it
 * appends the result to list and hands that list to the adapter. On a transport error or non-2xx
 * reply it swaps the loader for a retry overlay whose click runs fetchCoach again.
 */
package ir.obleren.app.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import ir.obleren.R
import ir.obleren.app.adapters.AdapterExpert
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Expert
import ir.obleren.storage.preference.UserInformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ExpertFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws because it is lateinit, so fetchCoach
     * must run after that assignment.
     */
    lateinit var userInformation: UserInformation
    lateinit var adapter: AdapterExpert
    /**
     * Backing data for the adapter; the click handler indexes it by adapter position, so it must
     * hold the same items in the same order as the adapter.
     */
    lateinit var list: MutableList<Expert>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        activity?.supportFragmentManager?.beginTransaction()?.show(this)?.commit()

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_expert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userInformation = UserInformation(activity as Context)

        adapter = AdapterExpert(1)
        list = arrayListOf()
        // Only views registered here are forwarded to onItemChildClick, so a tap on the card would
        // be ignored without this line.
        adapter.addChildClickViewIds(R.id.cardItemExpert)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ) {
                when (view.id) {
                    R.id.cardItemExpert -> {

                        // Adds the profile on top and hides this fragment instead of replacing it,
                        // so this view and its loaded list are kept. The back stack entry lets
                        // Back remove the profile and show this fragment again, using the third
                        // and fourth animations.
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.setCustomAnimations(
                                R.anim.enter_from_left,
                                R.anim.exit_to_right,
                                R.anim.enter_from_right,
                                R.anim.exit_to_left
                            )
                            ?.add(
                                R.id.fragment_container_mainActivity,
                                ProfileFragment(list[position].id)
                            )
                            ?.addToBackStack(null)?.hide(this@ExpertFragment)?.commit()

                    }
                }
            }

        })

        requireView().findViewById<RecyclerView>(R.id.rv_expertFragment)?.layoutManager =
            LinearLayoutManager(activity as Context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_expertFragment)?.adapter = adapter
        // Runs after the adapter is attached, so the data set in the callback has a RecyclerView
        // to appear in.
        fetchCoach()
        toolBar()

    }

    fun fetchCoach() {
        requireView().findViewById<FrameLayout>(R.id.loading_expertFragment)?.visibility =
            View.VISIBLE
        val request =
            ApiClient.getApiClientNews().create(Services::class.java)

        request.searchExpert(
            "search",
            userInformation.keyUsername
        ).enqueue(object : Callback<List<Expert>> {
            // The reply can arrive after the view is destroyed; requireView would then throw, so
            // the callback exits early when view is null.
            override fun onFailure(call: Call<List<Expert>>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<FrameLayout>(R.id.loading_expertFragment)?.visibility =
                    View.GONE
                requireView().findViewById<FrameLayout>(R.id.fl_expertFragment_try_connection)?.visibility =
                    View.VISIBLE
                // Each retry goes through fetchCoach again, which shows the loader before sending
                // a new request.
                requireView().findViewById<FrameLayout>(R.id.fl_expertFragment_try_connection)
                    ?.setOnClickListener {
                        fetchCoach()
                    }
            }

            override fun onResponse(
                call: Call<List<Expert>>,
                response: Response<List<Expert>>
            ) {
                if (view == null) return
                requireView().findViewById<FrameLayout>(R.id.fl_expertFragment_try_connection)?.visibility =
                    View.VISIBLE
                if (response.isSuccessful) {
                    requireView().findViewById<FrameLayout>(R.id.loading_expertFragment)?.visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_expertFragment_try_connection)?.visibility =
                        View.GONE
                    // A successful reply with no body leaves list unchanged, while both overlays
                    // are still hidden.
                    response.body()?.let {
                        list.addAll(it)
                        adapter.setNewData(list)
                    }
                } else {
                    // Wraps the error response in an HttpException so a non-2xx reply gets the
                    // same retry overlay as a network failure.
                    onFailure(call, HttpException(response))
                }

            }
        })
    }

    /**
     * Casts the host to AppCompatActivity, which throws if the fragment sits in any other activity
     * type. The navigation icon hands Back to the activity, which pops the top back stack entry.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_Expertfragment))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbar_Expertfragment)?.setTitle("مربیان شما")
        requireView().findViewById<Toolbar>(R.id.toolbar_Expertfragment)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.toolbar_Expertfragment)
            ?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
    }
}
