/*
 * Shows the signed-in user's favourite questions as a paged list loaded from the server, with a
 * full-screen loading and retry state for the first page and a load-more footer for later pages.
 * onViewCreated reads the username and then calls setupRecyclerView, which builds the adapter and
 * starts the first request. getDataFromServer raises page before each request and lowers it again
 * on failure. Each response is appended to list and handed to the adapter. Tapping a row opens
 * QuestionShowFragment on top of this fragment, which is hidden rather than removed.
 */
package ir.obleren.app.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import ir.obleren.R
import ir.obleren.app.adapters.AdapterQuestionAndAnswer
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Questions
import ir.obleren.storage.preference.UserInformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class QuestionFavourite : Fragment() {
    private lateinit var adapter: AdapterQuestionAndAnswer
    /**
     * Holds every question received so far, in the order the pages arrived; item clicks look up
     * rows here by adapter position.
     */
    private lateinit var list: MutableList<Questions>
    private lateinit var userInformation: UserInformation
    var username: String? = ""
    /**
     * Number of the last page requested. Because it is raised before each call, the first request
     * asks for page 1. A failed request lowers it, so a retry asks for the same page again: 0
     * becomes 1, the request fails and page returns to 0, then the retry asks for page 1.
     */
    var page: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Commits a show transaction for this fragment each time its view is created.
        activity?.supportFragmentManager?.beginTransaction()?.show(this)?.commit()

        return inflater.inflate(R.layout.fragment_question_favourite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The username must be read before setupRecyclerView runs, since that method fires the
        // first request, which sends the username.
        userInformation = UserInformation(activity)
        username = userInformation.keyUsername

        setupRecyclerView()

        toolBar()

        // The retry frame reloads as a first load, so the full-screen loading view appears again.
        // Because page was rolled back, the same page is requested.
        requireView().findViewById<FrameLayout>(R.id.fl_questionFavourite_try_connection)
            ?.setOnClickListener {
                getDataFromServer(1)
            }
    }

    private fun setupRecyclerView() {

        // Resetting to 0 makes the following getDataFromServer(1) request page 1.
        page = 0

        adapter = AdapterQuestionAndAnswer()
        list = ArrayList()

        // The detail fragment is added over this one, which is hidden and put on the back stack.
        // Going back therefore returns to this fragment with its loaded list still in place.
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val element = list[position]

            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.fragment_container_mainActivity, QuestionShowFragment(
                        element.id,
                        element.title,
                        element.description,
                        element.commentValue,
                        element.view,
                        element.lastDate
                    )
                )
                ?.addToBackStack(null)
                ?.hide(this)
                ?.commit()
        }

        // Load-more fires automatically when the footer comes into view, but not while the loaded
        // rows do not fill the screen. Each trigger fetches the next page as type 2.
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreView = QuestionFavourite.LoadMoreView()
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getDataFromServer(2)
        }
        adapter.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule?.isAutoLoadMore = true

        requireView().findViewById<RecyclerView>(R.id.rv_fragmentQuestionFavourite)
            ?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_fragmentQuestionFavourite)
            ?.adapter = adapter

        getDataFromServer(1)
    }

    // type 1 is the first load (full-screen loading), type 2 is a load-more request
    private fun getDataFromServer(type: Int) {
        // The counter is raised before the call, not on success; onFailure undoes the raise.
        page++

        if (type == 1) {
            requireView().findViewById<FrameLayout>(R.id.loading_questionFavourite)?.visibility =
                View.VISIBLE
        }

        // Both callbacks return at once if the view is gone, because the reply can arrive after
        // the view is destroyed and requireView would then throw.
        ApiClient.getApiClientNews().create(Services::class.java)
            .getFavouriteQuestion("favourite", username, page)
            .enqueue(object : Callback<List<Questions>> {
                override fun onFailure(call: Call<List<Questions>>, t: Throwable) {
                    if (view == null) return
                    if (type == 1) {
                        requireView().findViewById<FrameLayout>(R.id.loading_questionFavourite)?.visibility =
                            View.GONE
                        requireView().findViewById<FrameLayout>(R.id.fl_questionFavourite_try_connection)?.visibility =
                            View.VISIBLE
                    } else {
                        adapter.loadMoreModule?.loadMoreFail()
                    }
                    page -= 1
                }

                override fun onResponse(
                    call: Call<List<Questions>>,
                    response: Response<List<Questions>>
                ) {
                    if (view == null) return
                    if (response.isSuccessful) {
                        // An empty first page goes to the second branch: it adds nothing and
                        // leaves the list empty. A null body adds nothing for either type.
                        val body = response.body()

                        // An empty load-more page is marked as the end instead of appending, so the
                        // footer stops asking for more.
                        if (body?.size == 0 && type != 1) {
                            adapter.loadMoreModule?.loadMoreEnd()
                        } else if (body != null) {
                            list.addAll(body)
                            // A copy of the whole accumulated list is handed over each time. The
                            // item click reads list[position], so this list and the adapter's data
                            // must stay in the same order.
                            adapter.setList(list)

                            Log.i("cosole.log", body.toString())
                        }

                        if (type == 1) {
                            requireView().findViewById<FrameLayout>(R.id.loading_questionFavourite)?.visibility =
                                View.GONE
                            requireView().findViewById<FrameLayout>(R.id.fl_questionFavourite_try_connection)?.visibility =
                                View.GONE
                        } else {
                            // A footer already set to End by an empty page is left as it is, so
                            // the list does not start asking for pages again.
                            if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End) {
                                adapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        // A non-successful HTTP status takes the same path as a network error: it
                        // hides the overlay or fails the footer, then rolls back the page.
                        onFailure(call, HttpException(response))
                    }
                }
            })
    }

    /**
     * The host activity must be an AppCompatActivity, or the cast throws. The toolbar becomes the
     * support action bar with an up arrow, and the arrow triggers the activity's back handling.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(
            requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionFavourite)
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionFavourite)
            ?.title = "سوالات من"
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionFavourite)
            ?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionFavourite)?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }

    /**
     * Maps the library's four load-more states onto child views of the custom_load_more layout:
     * loading, complete, end and fail.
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
