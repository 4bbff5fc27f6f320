/*
 * Shows a paged list of questions from the server, with load-more paging, a retry button, and
 * navigation to add, favourite and detail screens. onViewCreated builds the recycler view, which
 * starts the first fetch with type 1; reaching the end of the list starts type 2 fetches. Both
 * kinds of fetch share the page counter, which is raised before each request and lowered again
 * when it fails. Rows are appended to the fragment's own list, which item clicks index by
 * position. Responses that arrive after the view is gone are dropped.
 */
package ir.obleren.app.fragment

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
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.metrix.sdk.Metrix
import ir.obleren.R
import ir.obleren.app.adapters.AdapterQuestionAndAnswer
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Questions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class QuestionAndAnswerFragment : Fragment() {

    private lateinit var adapter: AdapterQuestionAndAnswer
    private lateinit var list: MutableList<Questions>
    /**
     * Number of the last page requested; it starts at 0, so the first fetch asks for page 1.
     */
    var page: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // onCreateView runs each time the view is built, so this commits a show of this fragment
        // on every rebuild.
        activity?.supportFragmentManager?.beginTransaction()?.show(this@QuestionAndAnswerFragment)
            ?.commit()

        return inflater.inflate(R.layout.fragment_question_and_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls look views up through requireView(), so they can only run here, once the view
        // exists; setupRecyclerView also starts the first fetch.
        setupRecyclerView()
        toolBar()

        requireView().findViewById<FrameLayout>(R.id.btn_questionAndAnswer_add)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // replace removes this fragment's view; when the user comes back, the view is
                    // rebuilt and setupRecyclerView reloads the list from page 1.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(
                            R.id.fragment_container_mainActivity,
                            QuestionSend()
                        )?.addToBackStack(null)?.commit()
                }

            })
        }

        requireView().findViewById<FrameLayout>(R.id.btn_questionAndAnswer_favourite)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // add plus hide keeps this view alive underneath, so the loaded rows and the
                    // page counter are still there after coming back from favourites.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.add(
                            R.id.fragment_container_mainActivity,
                            QuestionFavourite()
                        )?.addToBackStack(null)
                        ?.hide(this@QuestionAndAnswerFragment)?.commit()
                }

            })
        }

        requireView().findViewById<FrameLayout>(R.id.fl_questionAndAnswer_try_connection)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The retry button fetches with type 1 so the full-screen loader shows again;
                    // the failed fetch already lowered page, so the same page is asked for again.
                    getDataFromServer(1)

                }


            })
        }


        // Records two analytics events each time the view is created.
        Metrix.getInstance().newEvent("nvffj")
        Metrix.getInstance().newEvent("jknzr")


    }

    private fun setupRecyclerView() {

        // The counter and the list are reset on every view build, so a rebuilt view starts from
        // page 1 and does not append to rows from before.
        page = 0
        adapter = AdapterQuestionAndAnswer()
        list = mutableListOf()

        adapter.run {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // position is used as an index into the fragment's list, whose order matches
                    // the adapter rows.
                    val question = list[position]

                    activity?.supportFragmentManager?.beginTransaction()
                        ?.add(R.id.fragment_container_mainActivity,
                            QuestionShowFragment(
                                question.id,
                                question.title,
                                question.description,
                                question.commentValue,
                                question.view,
                                question.lastDate
                            )
                        )
                        ?.hide(this@QuestionAndAnswerFragment)
                        ?.addToBackStack(null)?.commit()

                }
            })

            // isAutoLoadMore requests the next page when the footer comes into view;
            // isEnableLoadMoreIfNotFullPage = false stops that request when the first page does
            // not fill the screen.
            loadMoreModule?.run {
                isEnableLoadMore = true
                loadMoreView = LoadMoreView()

                setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        getDataFromServer(2)
                    }
                })
                isEnableLoadMoreIfNotFullPage = false
                isAutoLoadMore = true
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_fragmentQuestionAndAnswer)?.run {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_fragmentQuestionAndAnswer)?.run {
            adapter = this@QuestionAndAnswerFragment.adapter
        }

        getDataFromServer(1)

    }


    /**
     * type 1 is a first load or retry and uses the full-screen loader and retry views; any other
     * value is a load-more and reports through the adapter's footer.
     */
    private fun getDataFromServer(type: Int) {

        // The page is raised before the request. For example, the first call moves 0 to 1, and a
        // load-more moves 1 to 2; if that load-more fails, onFailure lowers it back to 1, so the
        // next attempt asks for 2 again.
        page++


        if (type == 1) {
            requireView().findViewById<FrameLayout>(R.id.loading_questionAndAnswer).visibility =
                View.VISIBLE

        }


        val request = ApiClient.getApiClientNews().create(Services::class.java)

        val call = request.getAllQuestion("all_question", page)

        call.enqueue(object : Callback<List<Questions>> {

            override fun onResponse(
                call: Call<List<Questions>>,
                response: Response<List<Questions>>
            ) {
                // The callback can run after the view is destroyed, when requireView() would
                // throw, so the response is dropped.
                if (view == null) return

                if (response.isSuccessful) {

                    val listData = response.body()

                    when {
                        // an empty page while loading more means there is nothing left
                        listData?.size == 0 && type != 1 -> {
                            adapter.loadMoreModule?.loadMoreEnd()

                        }
                        // This branch is also reached by an empty first page, which adds nothing
                        // and does not mark the end. A null body matches neither branch, but the
                        // loader below is still hidden.
                        listData != null -> {
                            list.addAll(listData)
                            // The adapter is given a copy of list each time. Item clicks read
                            // list[position], so the adapter's rows must stay in this list's
                            // order.
                            adapter.setList(list)

                        }
                    }

                    if (type == 1) {

                        requireView().findViewById<FrameLayout>(R.id.loading_questionAndAnswer)
                            ?.apply {
                                visibility = View.GONE

                            }

                        requireView().findViewById<FrameLayout>(R.id.fl_questionAndAnswer_try_connection)
                            ?.apply {
                                visibility = View.GONE

                            }

                    } else {
                        // loadMoreComplete is skipped after loadMoreEnd, so the footer keeps
                        // showing the end view and no more loads are started.
                        if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End) {

                            adapter.loadMoreModule?.loadMoreComplete()

                        }
                    }


                } else {
                    // A non-success HTTP status is handed to onFailure, so it gets the same UI
                    // handling and page rollback as a network error.
                    onFailure(call, HttpException(response))
                }

            }

            override fun onFailure(call: Call<List<Questions>>, t: Throwable) {
                if (view == null) return

                // A failed first load hides the loader and shows the retry view; a failed
                // load-more instead shows the footer's fail state.
                if (type == 1) {
                    requireView().findViewById<FrameLayout>(R.id.loading_questionAndAnswer)
                        ?.apply {
                            visibility = View.GONE
                        }

                    requireView().findViewById<FrameLayout>(R.id.fl_questionAndAnswer_try_connection)
                        ?.apply {
                            visibility = View.VISIBLE
                        }
                } else {
                    adapter.loadMoreModule?.loadMoreFail()
                }
                // The page is lowered so that the page which failed is asked for again on the next
                // attempt.
                page--

            }
        })

    }


    /**
     * Makes the layout toolbar the activity's action bar, with an up arrow and a title; the cast
     * requires the host activity to be an AppCompatActivity.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.ll_toolbar_questionAndAnswer))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionAndAnswer)?.title =
            "پرسش و پاسخ"
        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionAndAnswer)?.setTitleTextColor(
            Color.parseColor("#000000")
        )



        requireView().findViewById<Toolbar>(R.id.ll_toolbar_questionAndAnswer)
            ?.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The up arrow behaves like the system back button, which pops the back stack
                    // entry added when this screen was opened.
                    activity!!.onBackPressed()

                }

            })


    }



    /**
     * Inflates the footer layout and returns one of its child views for each load-more state
     * (loading, complete, end, fail); the adapter's load-more module chooses which of them is
     * shown.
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
