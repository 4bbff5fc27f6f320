/*
 * Shows a paged inbox list in a RecyclerView, filled from a Retrofit call. onViewCreated sets up
 * the toolbar and then the adapter. The first load and every later load-more request go through
 * getDataFromServer. That method advances the shared page counter, requests that page, appends the
 * results to list and hands the whole list back to the adapter. Type 1 drives the full-screen
 * loading and retry overlays, while type 2 drives the adapter's load-more footer states. On a
 * failure page is stepped back, so the next request asks for the same page again.
 */
package com.example.managerhamrah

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

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.fragment.InboxPostFragment
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.storage.preference.UserInformation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class InboxFragment : Fragment() {

    lateinit var list: MutableList<ModelInbox>
    lateinit var adapter: AdapterInbox
    /**
     * Number of the last page requested. Example: the first load moves it 0→1; if that load fails
     * it goes back to 0, so the next request again asks for page 1.
     */
    var page = 0



    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar()
        setupRecyclerView()
    }

    /*
    * recyclerview Init
    * */
    private fun setupRecyclerView() {
        // Reset, together with list and adapter, each time the view is built, so the first request
        // always asks for page 1.
        page = 0
        adapter = AdapterInbox()
        list = ArrayList()

        // position indexes the fragment's own list, which matches the adapter's data because
        // setNewData(list) is called after every append.
        adapter.setOnItemClickListener { adapter, view, position ->
            val inbox = list[position] // GET FROM MODEL CLass
            // The transaction is skipped when the fragment is detached, because activity is then
            // null.
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.fragment_container_mainActivity, InboxPostFragment(inbox.id, inbox.title, inbox.description, inbox.image, inbox.lastSeen))
                    ?.addToBackStack(null)
                    ?.hide(this@InboxFragment)
                    ?.commit()
        }

        //load more

        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreView = LoadMoreView()
        // Uses type 2, so results and errors update the footer instead of the full-screen
        // overlays.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getDataFromServer(2)
        }
        // With this off, a first page too short to fill the screen does not start a load-more
        // request by itself.
        adapter.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false

        adapter.loadMoreModule?.isAutoLoadMore = true

        requireView().findViewById<RecyclerView>(R.id.recyclerInbox).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerInbox).adapter = adapter

        getDataFromServer(1)

    }

    /*
    * get data from server
    * type 1 = first load, 2 = load more
    * */

    private fun getDataFromServer(type: Int) {
        // Advanced before the request is sent; both failure paths undo it.
        page += 1
        if (type == 1) {
            requireView().findViewById<FrameLayout>(R.id.loading_inboxFragment).visibility = View.VISIBLE
        }

        val userInformation = UserInformation(activity)
        val service: Services = ApiClient.getApiClientNews().create(Services::class.java)
        val call: Call<List<ModelInbox>> = service.getAllInboxMAil("main", userInformation.keyUsername, page)
        call.enqueue(object : Callback<List<ModelInbox>> {
            override fun onFailure(call: Call<List<ModelInbox>>, t: Throwable) {
                // The callback can arrive after the view is destroyed; requireView would then
                // throw, so the callback returns early.
                if (view == null) return
                if (type == 1) {
                    requireView().findViewById<FrameLayout>(R.id.loading_inboxFragment)?.visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_inboxFragment_try_connection)?.visibility = View.VISIBLE //try again
                } else {
                    adapter.loadMoreModule?.loadMoreFail()
                }
                page--
            }

            override fun onResponse(call: Call<List<ModelInbox>>, response: Response<List<ModelInbox>>) {
                if (view == null) return
                if (response.isSuccessful) {

                    val data = response.body()

                    // A null or empty body during load more marks the end of the data. On the
                    // first load, an empty result just leaves the list empty.
                    if (data.isNullOrEmpty() && type != 1) {
                        adapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (data != null) {
                            list.addAll(data)
                            // The whole accumulated list is passed on every page, not only the new
                            // items.
                            adapter.setNewData(list)
                            Log.i("cosole.log", data.toString())

                        }
                    }


                    if (type == 1) {
                        requireView().findViewById<FrameLayout>(R.id.loading_inboxFragment)?.visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.fl_inboxFragment_try_connection)?.visibility = View.GONE //try again
                    } else {
                        // Skipped when loadMoreEnd has just set End, because completing would
                        // replace that end state.
                        if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End) {
                            adapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    // Non-2xx responses go through the failure path too, so they show retry or
                    // load-fail and step page back.
                    onFailure(call, HttpException(response))
                }
            }
        })
    }


    /*
* ToolBar Settings Function
* */
    fun toolBar() {
        (activity as AppCompatActivity).apply {
            // Looks up the toolbar inside this fragment's layout, so this only works once the view
            // exists; onViewCreated calls it.
            setSupportActionBar(requireView().findViewById(R.id.ll_toolbar_inboxFragment))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxFragment)?.title = "پیام ها"
            requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxFragment)?.setTitleTextColor(Color.parseColor("#000000"))
            requireView().findViewById<Toolbar>(R.id.ll_toolbar_inboxFragment)?.setNavigationOnClickListener {
                // Uses the same back handling as the system back button.
                activity!!.onBackPressed() // toolbar back arrow
            }
        }
    }


    /**
     * Footer for the adapter's load-more row. Each getter returns the child of custom_load_more
     * that the library shows for one load status.
     */
    class LoadMoreView : BaseLoadMoreView() {

        override fun getRootView(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context).inflate(R.layout.custom_load_more, parent, false)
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
