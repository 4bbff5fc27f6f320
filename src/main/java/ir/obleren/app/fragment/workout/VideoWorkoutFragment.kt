/*
 * Shows a horizontal strip of video categories loaded from the server above a paged vertical list
 * of practices for the chosen category. onViewCreated sets the toolbar, starts the category
 * request and builds the practice list for category id 1. Tapping a category rebuilds the adapter
 * and list and starts paging again from page 1. getDataFromServer uses type 1 for a first page,
 * which drives the full-screen loading and retry views, and type 2 for later pages, which drive
 * the adapter's load-more footer. The practice list sits in the companion object, so it is shared
 * by every instance of this fragment.
 */
package ir.obleren.app.fragment.workout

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

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.managerhamrah.AdapterVideo
import com.example.managerhamrah.AdapterVideoCategory

import ir.obleren.R
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Category
import ir.obleren.net.model.Practice

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class VideoWorkoutFragment : Fragment() {

    companion object{
        /**
         * Filled page by page by getDataFromServer and read by index when a row's button is
         * tapped; reset to an empty list each time setupRecyclerView runs.
         */
        var list : MutableList<Practice> ?=null
    }

    // Number Of Page When Pagination
    var page = 0

    // Adapter
    lateinit var adapter: AdapterVideo
    /**
     * The same categories list is handed to this adapter, so a click position indexes categories
     * directly.
     */
    lateinit var adapterCat: AdapterVideoCategory
    lateinit var categories: MutableList<Category>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.supportFragmentManager?.beginTransaction()?.show(this@VideoWorkoutFragment)
        return inflater.inflate(R.layout.fragment_video_workout, container, false)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        categoryShowFromServer()

        setupRecyclerView(1)
    }

    private fun categoryShowFromServer(){
        adapterCat = AdapterVideoCategory()
        categories = mutableListOf()

        // Each tap throws away the current practice adapter and list and reloads from page 1 for
        // the tapped category.
        adapterCat.setOnItemClickListener { adapter, view, i ->
            setupRecyclerView(categories[i].id)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory_videoFragment).layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory_videoFragment).adapter = adapterCat

        // The body is appended to categories only on a successful, non-null response; a failure
        // leaves the strip empty.
        val call = ApiClient.getApiClientNews().create(Services::class.java).videoCategory("category_home")
        call.enqueue(object :Callback<MutableList<Category>>{
            override fun onResponse(
                call: Call<MutableList<Category>>,
                response: Response<MutableList<Category>>
            ) {
                if (response.isSuccessful){
                    if (response.body() != null){

                        categories.addAll(response.body()!!)
                        adapterCat.setNewData(categories)
                    }
                }
            }

            override fun onFailure(call: Call<MutableList<Category>>, t: Throwable) {

            }

        })
    }

    /**
     * Resets paging state and builds a fresh adapter, so answers still pending for the old adapter
     * are ignored by the check in getDataFromServer.
     */
    private fun setupRecyclerView(categoryId : Int) {
        page = 0
        // Action For Adapter
        adapter = AdapterVideo()
        list = mutableListOf()
        adapter.addChildClickViewIds(R.id.btn_adapterVideo_show)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btn_adapterVideo_show) {
                    // Opens help for the tapped practice on top of this screen, hides this
                    // fragment and adds the step to the back stack, so Back brings this list back.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.add(R.id.fragment_container_mainActivity, PracticeHelpFragment(list!![position]))?.addToBackStack(null)?.hide(this@VideoWorkoutFragment)?.commit()
                }

        }
        // End Action For Adapter

        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreView = LoadMoreView()
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Type 2 routes the outcome to the load-more footer instead of the full-screen
                // loading and retry views.
                getDataFromServer(2,categoryId)
            }
        })
        // With this off, the library does not ask for more when the first page is too short to
        // fill the screen.
        adapter.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule?.isAutoLoadMore = true
        // End Setup Pagination

        requireView().findViewById<RecyclerView>(R.id.recyclerView_videoFragment).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_videoFragment).adapter = adapter


        // The first request runs with page at 0 and increments it to 1; each later load-more asks
        // for 2, 3 and so on.
        getDataFromServer(1,categoryId)
    }

    // Funaction For Get Data From Server
    private fun getDataFromServer(type: Int,categoryId: Int) {
        // Incremented before the request, so the request already carries the new number.
        page++
        // Get Data From Server
        if (type == 1) {
            requireView().findViewById<FrameLayout>(R.id.loading_videoWorkoutFragment).visibility =
                View.VISIBLE
        }
        val call =
            ApiClient.getApiClientNews().create(Services::class.java)
                .videoGetList("home", page,categoryId)
        // An answer for a category that another tap has since replaced is dropped.
        val shown = adapter
        call.enqueue(object : Callback<MutableList<Practice>> {
            override fun onFailure(call: Call<MutableList<Practice>>, t: Throwable) {
                // Also skips all work once the fragment's view is gone, because requireView would
                // throw then.
                if (view == null || shown !== adapter) return
                if (type == 1) {
                    requireView().findViewById<FrameLayout>(R.id.loading_videoWorkoutFragment)
                        ?.visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_videoWorkout_try_connection)
                        ?.visibility = View.VISIBLE
                } else {
                    adapter.loadMoreModule?.loadMoreFail()
                }
                // Rolls back the increment so a retry asks for the same page again; for example, a
                // failed page 3 leaves page at 2, and the next load-more asks for 3.
                page--
            }

            override fun onResponse(
                call: Call<MutableList<Practice>>,
                response: Response<MutableList<Practice>>
            ) {
                if (view == null || shown !== adapter) return
                if (response.isSuccessful) {
                    val res = response.body()
                    // An empty page while loading more means there is no more data
                    if (res?.size == 0 && type != 1) {
                        adapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (res != null) {
                            list?.addAll(res)
                            // The whole accumulated list is handed over again, so earlier pages
                            // stay in place and the new rows follow them.
                            adapter.setNewData(list)
                        }
                    }
                    if (type == 1) {
                        requireView().findViewById<FrameLayout>(R.id.loading_videoWorkoutFragment)
                            ?.visibility =
                            View.GONE
                        requireView().findViewById<FrameLayout>(R.id.fl_videoWorkout_try_connection)
                            ?.visibility =
                            View.GONE
                    } else {
                        // Skipped after loadMoreEnd above, so that the end state set there is not
                        // replaced by complete.
                        if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End) {
                            adapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    // A non-success HTTP status goes down the same path as a network failure,
                    // including the page rollback.
                    onFailure(call, HttpException(response))
                }
            }
        })

    }

    private fun setToolbar() {
        (activity as AppCompatActivity).setSupportActionBar(
            requireView().findViewById(
                R.id.toolbarVideoWorkoutFragment
            )
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.toolbarVideoWorkoutFragment)
            ?.setTitle("حرکات صحیح تمرین در خانه")
        requireView().findViewById<Toolbar>(R.id.toolbarVideoWorkoutFragment)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.toolbarVideoWorkoutFragment)
            ?.setNavigationOnClickListener {
                activity?.onBackPressed()

            }
    }

    /**
     * Maps each load-more state (loading, complete, end, fail) to its child view inside the
     * custom_load_more layout.
     */
    class LoadMoreView : BaseLoadMoreView() {
        override fun getRootView(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_load_more, parent, false)
        }

        override fun getLoadingView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_loading_view)
        }

        override fun getLoadComplete(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_complete_view)
        }

        override fun getLoadEndView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_end_view)
        }

        override fun getLoadFailView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_fail_view)
        }

    }

}
