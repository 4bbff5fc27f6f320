/*
 * Shows one question passed in through fragment arguments, lists its answers page by page from the
 * server, and lets the user share the question or send a reply. onViewCreated fills the header,
 * builds the answer list, sets up the toolbar and reports a view to the server, in that order. The
 * mutable page counter is shared between the first load, the retry button and the adapter's
 * load-more callback. It is advanced before each request and rolled back on failure, so a failed
 * page is asked for again next time. Reply sending and the view report are one-shot calls whose
 * results only produce toasts or are ignored.
 */
package ir.obleren.app.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.adapters.AdapterAnswerShow
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Answer
import ir.obleren.net.model.Questions
import ir.obleren.storage.preference.UserInformation

import kotlinx.android.synthetic.main.fragment_question_show.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class QuestionShowFragment () : Fragment() {
    /**
     * Each getter reads the arguments Bundle on every access. requireArguments throws if the
     * fragment was built without arguments, and the string getters throw if their key is missing.
     */
    val postid get() = requireArguments().getInt("postid")
    val title: String get() = requireArguments().getString("title")!!
    val description: String get() = requireArguments().getString("description")!!
    val commentValue get() = requireArguments().getInt("commentValue")
    val totalView get() = requireArguments().getInt("totalView")
    val lastDate: String get() = requireArguments().getString("lastDate")!!
    /**
     * Values are stored in arguments rather than fields so they are still there when Android
     * recreates the fragment through the no-argument constructor.
     */
    constructor(postid : Int, title: String, description : String, commentValue : Int, totalView : Int, lastDate : String) : this() {
        arguments = Bundle().apply {
            putInt("postid", postid); putString("title", title); putString("description", description)
            putInt("commentValue", commentValue); putInt("totalView", totalView); putString("lastDate", lastDate)
        }
    }

    /**
     * Number of the last answer page requested. It starts at 0, so the first request asks for page
     * 1. After a successful page 1, load-more asks for 2; if that fails the counter drops back to
     * 1, and the next attempt asks for 2 again.
     */
    var page: Int = 0
    /**
     * Created in setupRecyclerView. Anything that touches the adapter, including
     * getDataFromServer, must run after that call.
     */
    private lateinit var adapter : AdapterAnswerShow
    /**
     * Holds every answer fetched so far; each new page is appended here before the adapter is
     * refreshed.
     */
    private lateinit var list : MutableList<Answer>
    private lateinit var userInformation: UserInformation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_show, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userInformation = UserInformation(activity as Context)
        // The header must be filled and the list set up before the toolbar and the listeners.
        // setupRecyclerView already starts the first page request.
        getAndShowQuestion()
        setupRecyclerView()
        toolBar()
        updateView()
        requireView().fl_questionShowAnswerFragment_try_connection?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // After a failed first load page has been rolled back, so this retry asks for the
                // same page again as a full load with the loading overlay.
                getDataFromServer(1)
            }
        })

        requireView().ll_questionShowFragment_replay?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                replyDialog()
            }
        })

        requireView().iv_questionShowFragment_shareQuestion?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent : Intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                // The shared text is the question description followed by a fixed message. The
                // intent is started directly, without a chooser.
                intent.putExtra(Intent.EXTRA_TEXT, description+" \n__________________ \nبرای دیدن پاسخ کارشناسان به این سوال اپلیکیشن مربی همراه را از گوگل پلی دانلود کنید https://play.google.com/store/apps/details?id=ir.obleren&hl=fa")
                startActivity(intent)
            }
        })

    }

    /**
     * Posts the reply text together with the stored username and this question's id.
     */
    private fun sendUserReplay(description: String) {
        val api : Services = ApiClient.getApiClientNews().create(Services::class.java)
        api.sendReplayUser("replayuser",userInformation.keyUsername,postid,description).enqueue(object : Callback<Questions> {
            override fun onResponse(call: Call<Questions>, response: Response<Questions>) {
                // The callback can arrive after the fragment is detached; without this check the
                // Context cast below would fail.
                if (context == null) return
                if (response.isSuccessful){
                    if (response.body()?.response == "sent"){
                        Toast.makeText(activity as Context, "پیام شما با موفقیت ارسال شد و پس از باز بینی منتشر خواهد شد" , Toast.LENGTH_LONG).show()
                    }else{
                        // Only "sent", "unsent" and a network failure show a toast. Any other
                        // body or an unsuccessful response is silent.
                        if (response.body()?.response == "unsent"){
                            Toast.makeText(activity as Context, "خطا! مشکلی پیش آمده است! دقایق دیگر تلاش کنید" , Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Questions>, t: Throwable) {
                if (context == null) return
                Toast.makeText(activity as Context, "خطا در برقراری ارتباط! لطفا اینترنت خود را بررسی کنید" , Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Reports a view of this question to the server. Both callbacks are empty, so neither the
     * outcome nor a failure affects the screen.
     */
    private fun updateView(){
        val api : Services = ApiClient.getApiClientNews().create(Services::class.java)
        api.questionViewUpdate("view",postid).enqueue(object : Callback<Questions> {
            override fun onFailure(call: Call<Questions>, t: Throwable) {
            }

            override fun onResponse(call: Call<Questions>, response: Response<Questions>) {
            }
        })
    }

    private fun getAndShowQuestion() {
        requireView().tv_questionShowFragment_title?.text = title
        requireView().tv_questionShowFragment_descRiption?.text = description
        requireView().tv_questionShowFragment_lastDate?.text = lastDate
        requireView().tv_questionShowFragment_view?.text = totalView.toString()
        requireView().tv_questionShowFragment_commentValue?.text = commentValue.toString()
    }

    /**
     * Load-more fires automatically when the list is scrolled to its end. It does not fire while
     * the first page still fits on screen without filling it.
     */
    private fun setupRecyclerView() {
        adapter = AdapterAnswerShow()
        list = mutableListOf()
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreView = LoadMoreView()
        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getDataFromServer(2)
            }

        })
        adapter.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule?.isAutoLoadMore = true
        requireView().rv_questionShowFragment?.layoutManager = LinearLayoutManager(activity as Context)
        requireView().rv_questionShowFragment?.adapter = adapter

        getDataFromServer(1)
    }

    /**
     * type 1 is a full load (first load or retry) that uses the loading overlay and the retry
     * panel. Any other value is a load-more request driven by the adapter's footer states.
     */
    private fun getDataFromServer(type: Int) {
        // The counter is incremented before the request so the call below already uses the next
        // page number.
        page++
        if (type == 1){
            requireView().loading_questionshowanswerFragment?.visibility = View.VISIBLE
        }
        val api : Services = ApiClient.getApiClientNews().create(Services::class.java)
        api.getAllAnswers("all_answer",postid,page).enqueue(object : Callback<List<Answer>> {
            override fun onResponse(call: Call<List<Answer>>, response: Response<List<Answer>>) {
                // The response may arrive after the view is destroyed. Returning here avoids
                // touching views or the adapter.
                if (view == null) return
                // An empty first page is not treated as the end. It falls into the append branch
                // and simply leaves the list empty.
                if (response.isSuccessful){
                    val listAnswerData = response.body()

                    // An empty load-more page ends paging instead of appending.
                    if (listAnswerData?.size == 0 && type != 1){
                        adapter.loadMoreModule?.loadMoreEnd()
                    }else{
                        listAnswerData?.let {
                            list.addAll(it)
                            // A copy of the accumulated list is handed over each time, so the
                            // adapter always shows every page fetched so far.
                            adapter.setList(list)
                        }
                    }

                    if (type == 1){
                        requireView().loading_questionshowanswerFragment?.visibility = View.GONE
                        requireView().fl_questionShowAnswerFragment_try_connection?.visibility = View.GONE
                    }else{
                        // Skipped when loadMoreEnd was just called above, so the footer keeps its
                        // end state instead of being reset to complete.
                        if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End){
                            adapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    // An HTTP error is passed to onFailure, so it shows the same UI and rolls back
                    // page the same way as a network error.
                    onFailure(call, HttpException(response))
                }
            }

            override fun onFailure(call: Call<List<Answer>>, t: Throwable) {
                if (view == null) return
                if (type == 1){
                    requireView().loading_questionshowanswerFragment?.visibility = View.GONE
                    requireView().fl_questionShowAnswerFragment_try_connection?.visibility = View.VISIBLE
                }else{
                    adapter.loadMoreModule?.loadMoreFail()
                }
                // Undoes the increment from the start of this request, so the same page is asked
                // for on the next attempt.
                page--
            }
        })
    }

    /**
     * The casts require the host activity to be an AppCompatActivity. The toolbar's navigation
     * icon sends a back press to that activity.
     */
    fun toolBar(){
        (activity as AppCompatActivity).setSupportActionBar(requireView().ll_toolbar_questionShowAnswer)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        requireView().ll_toolbar_questionShowAnswer?.title = "پاسخ ها"
        requireView().ll_toolbar_questionShowAnswer?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().ll_toolbar_questionShowAnswer?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                activity!!.onBackPressed()
            }

        })
    }

    /**
     * Maps each load-more state of the library's footer to its own child view in the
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

    /**
     * The dialog's views are looked up only after show(), because a layout given by resource id is
     * not installed until the dialog is shown; earlier lookups would return null.
     */
    private fun replyDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setView(R.layout.dialog_replay)
        val alert = builder.create()

        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alert.show()

        alert.findViewById<TextView>(R.id.tv_dialogReplay_ok)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val description = alert.findViewById<EditText>(R.id.et_dialogReplay)!!.text.toString()
                // Only a zero-length text is rejected, so text of only spaces is still sent. On
                // rejection the dialog stays open with an error on the field.
                if (TextUtils.isEmpty(description)){
                    alert.findViewById<EditText>(R.id.et_dialogReplay)!!.error = "پاسخ خود را وارد کنید"
                    return
                }
                // The dialog is dismissed right away without waiting for the server; the outcome
                // is reported later by a toast.
                sendUserReplay(description)
                alert.dismiss()
            }
        })

        alert.findViewById<TextView>(R.id.tv_dialogReplay_cancel)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                alert.dismiss()
            }

        })
    }

}
