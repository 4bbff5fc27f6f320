/*
 * Shows a coach's profile: their details, a review count, a paged list of user reviews, and a
 * button to request a diet or workout plan. onViewCreated starts four independent Retrofit calls
 * whose callbacks write into the view. A guard returns early from a callback once the view or
 * context is gone. Reviews are paged through the adapter's load-more module, and page plus list
 * hold the paging state across calls. Sending a review is a two-step exchange: a permission check
 * first, then a dialog whose text is posted to the server.
 */
package ir.obleren.app.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import ir.obleren.R
import ir.obleren.app.adapters.AdapterReview
import ir.obleren.app.fragment.workout.req.WorkoutExerciseRequestFragment
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Expert
import ir.obleren.net.model.ProfileCoach
import ir.obleren.storage.preference.UserInformation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * A no-argument constructor is kept so the system can recreate the fragment. The coach id is
 * carried in the arguments bundle, so it survives that recreation.
 */
class ProfileFragment() : Fragment() {
    /**
     * Read from the arguments on every access. requireArguments throws if the fragment was built
     * without a bundle, and getInt yields 0 when the key is absent.
     */
    private val coachId get() = requireArguments().getInt("coachId")
    /**
     * Stores coachId under the same "coachId" key that the coachId getter reads.
     */
    constructor(coachId: Int) : this() { arguments = Bundle().apply { putInt("coachId", coachId) } }
    private lateinit var userInformation: UserInformation
    /**
     * Number of the last review page requested. It is 0 before any load, is raised before each
     * request and is lowered again on failure.
     */
    var page = 0
    /**
     * Filled in from the coach details reply. It stays "" until that reply arrives.
     */
    var nameCoach: String = ""
    private lateinit var adapter: AdapterReview
    /**
     * All reviews received so far, in page order. It is reset, together with the adapter, by
     * setupRecyclerView.
     */
    private lateinit var list: MutableList<ProfileCoach>
    var coachPErmission:String=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {

        activity?.supportFragmentManager?.beginTransaction()?.show(this)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before checkBeforeSend or sendReviewToServer can run, since both read
        // the stored username from it.
        userInformation = UserInformation(activity)
        getCoachInformation()
        toolBar()
        // Uses requireView, so it can only run here, after the view exists. It also issues the
        // first page request.
        setupRecyclerView()
        reviewCounter()
        requireView().findViewById<LinearLayout>(R.id.ll_profileFragment_sendReview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                checkBeforeSend()
            }

            })
    }

    /**
     * Asks the server whether this user may review this coach. Only an "ok" reply opens the review
     * dialog. Network failures and any other reply are ignored.
     */
    private fun checkBeforeSend() {

        var api = ApiClient.getApiClientNews().create(Services::class.java)
        api.profileReviewCheckBeforeSend("before_send",
            coachId,userInformation.keyUsername).enqueue(object : Callback<ProfileCoach> {
            override fun onFailure(call: Call<ProfileCoach>, t: Throwable) {

            }

            override fun onResponse(call: Call<ProfileCoach>, response: Response<ProfileCoach>) {
                // Callbacks can arrive after the view is destroyed. Returning here avoids touching
                // a fragment that has no view.
                if (view == null) return

                if (response.isSuccessful) {


                    // A missing body makes this null, which falls into the empty else branch like
                    // any unknown reply.
                    when (response.body()?.response) {

                        "ok" -> {

                            reviewDialog()

                        }
                        "not_permission" -> {

                            // The server replies "not_permission" when the user has not taken a
                            // course with this coach. The user only gets a long toast and no
                            // dialog.
                            Toast.makeText(activity, "برای نظر دادن راجب این مربی باید حداقل یک دوره با این مربی گذرانده باشید. ", Toast.LENGTH_LONG).show()

                        }
                        else -> {

                        }


                    }


                }
            }
        })
    }

    /**
     * Posts the review text together with the coach id, the stored username and the stored name.
     * It is called only from the dialog's confirm button, once the text is non-empty.
     */
    private fun sendReviewToServer(review:String) {

        var api = ApiClient.getApiClientNews().create(Services::class.java)
        api.profileReviewSend("send_review",
            coachId,userInformation.keyUsername,userInformation.name,review)
            .enqueue(object : Callback<ProfileCoach> {
                override fun onFailure(call: Call<ProfileCoach>, t: Throwable) {
                    if (context == null) return
                    Toast.makeText(activity, "خطا در برقراری ارتباط! لطفا اینترنت خود را بررسی کنید", Toast.LENGTH_LONG).show()
                }

                override fun onResponse(
                    call: Call<ProfileCoach>, response: Response<ProfileCoach>) {
                    // Checks context rather than view, because a toast needs only the activity,
                    // and the dialog that started this call is already gone.
                    if (context == null) return

                    if (response.isSuccessful) {

                        // The reply, or a network failure, is only reported by toast. The dialog
                        // has already been dismissed by the time it arrives.
                        when (response.body()?.response) {

                            "send" -> {

                                Toast.makeText(activity, "نظر شما با موفقیت ارسال شد و پس از بازبینی منتشر خواهد شد", Toast.LENGTH_LONG).show()

                            }
                            "unsend" -> {

                                Toast.makeText(activity, "خطا در ارسال نظر! لطفا دقایق دیگر امتحان کنید", Toast.LENGTH_LONG).show()

                            }
                            else -> {

                            }
                        }
                    }
                }
            })
    }

    /**
     * Fetches the number of reviews. Whatever the reply's response field holds is placed between
     * the brackets of the header text, so a null body shows as "null".
     */
    private fun reviewCounter() {

        var api = ApiClient.getApiClientNews().create(Services::class.java)
        api.profileReviewCount("review_count",coachId).enqueue(object : Callback<ProfileCoach> {
            override fun onFailure(call: Call<ProfileCoach>, t: Throwable) {

            }

            override fun onResponse(call: Call<ProfileCoach>, response: Response<ProfileCoach>) {
                if (view == null) return

                if (response.isSuccessful) {
                    requireView().findViewById<TextView>(R.id.tv_profileFragment_reviewConter).text =
                        "نقد و بررسی کاربران ( ${response.body()?.response} دیدگاه )"
                }
            }
        })

    }

    /**
     * page is reset to 0, and a fresh adapter and list are created, so calling this again starts
     * paging from the first page.
     */
    private fun setupRecyclerView() {
        page=0
        adapter = AdapterReview()
        list = mutableListOf()

        // The load-more module drives pagination: when the user scrolls to the footer, onLoadMore
        // requests the next page as a type 2 load.
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule?.loadMoreView = ProfileFragment.LoadMoreView()

        adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getDataFromServer(2)
            }
        })

        // Load-more is not triggered while the first page does not fill the screen. With auto-load
        // on, reaching the footer fires onLoadMore without a tap.
        adapter.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule?.isAutoLoadMore = true


        requireView().findViewById<RecyclerView>(R.id.rv_profileFragment).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_profileFragment).adapter = adapter

        // First load, type 1. page goes from 0 to 1, so page 1 is requested with the full-screen
        // loading view.
        getDataFromServer(1)

    }

    // type 1 is the first load with the full-screen loading view, type 2 is a load-more request
    private fun getDataFromServer(type: Int) {

        // Incremented before the request. For example, after page 1 loaded, a load-more asks for
        // page 2. If that fails, onFailure brings page back to 1, so the retry asks for page 2
        // again.
        page++

        if (type==1){
            requireView().findViewById<FrameLayout>(R.id.loadingProfileCoach).visibility =View.VISIBLE
        }
        var api = ApiClient.getApiClientNews().create(Services::class.java)
        api.profileReview("all_review",coachId,page).enqueue(object : Callback<List<ProfileCoach>> {
            override fun onFailure(call: Call<List<ProfileCoach>>, t: Throwable) {
                if (view == null) return
                // A failed first load swaps the loading view for the retry-connection view. A
                // failed load-more only marks the footer as failed.
                if (type==1) {
                    requireView().findViewById<FrameLayout>(R.id.loadingProfileCoach)?.visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_profileCoach_try_connection)?.visibility=View.VISIBLE
                    Log.i("cosole.log",t.toString())

                } else {
                    adapter.loadMoreModule?.loadMoreFail()
                }


                // Undoes the increment made before the request, so the same page is requested next
                // time.
                page--
            }

            override fun onResponse(call: Call<List<ProfileCoach>>, response: Response<List<ProfileCoach>>) {
                if (view == null) return

                if (response.isSuccessful) {

                    var reviews = response.body()


                    // An empty page ends paging only for load-more requests. An empty first page
                    // falls to the next branch, which leaves an empty list and still hides the
                    // loading view.
                    if (reviews != null && reviews.isEmpty() && type != 1) {
                        adapter.loadMoreModule?.loadMoreEnd()


                    } else if (reviews != null) {

                        // list accumulates every page received. The adapter is given a copy of
                        // it each time, so it always holds all pages loaded so far.
                        list.addAll(reviews)
                        adapter.setList(list)

                    }

                    // Type 1 hides both overlays whether or not reviews arrived. A null body on a
                    // successful reply changes nothing else.
                    if (type == 1) {

                        requireView().findViewById<FrameLayout>(R.id.loadingProfileCoach)?.visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.fl_profileCoach_try_connection)?.visibility = View.GONE


                    } else {
                        // After loadMoreEnd the status is End. Calling loadMoreComplete would move
                        // the footer out of that state, so it is skipped.
                        if (adapter.loadMoreModule?.loadMoreStatus != LoadMoreStatus.End) {

                            adapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    // A non-2xx reply is handled exactly like a network failure: the page is
                    // rolled back, and the retry view or the failed footer is shown.
                    onFailure(call, HttpException(response))
                }
            }
        })

    }

    /**
     * Loads the coach's details and fills the header, photo, name and the request button. A failed
     * call leaves the layout's defaults in place.
     */
    private fun getCoachInformation() {

        var api = ApiClient.getApiClientNews().create(Services::class.java)
        api.getDietDoctorInformation("diet_doctor",coachId).enqueue(object : Callback<Expert> {
            override fun onFailure(call: Call<Expert>, t: Throwable) {

            }

            override fun onResponse(call: Call<Expert>, response: Response<Expert>) {
                if (view == null) return

                if (response.isSuccessful) {

                    requireView().findViewById<TextView>(R.id.tv_profileFragment_name).setText(response.body()?.fullname.toString())
                    requireView().findViewById<TextView>(R.id.tv_profileFragment_expert).setText(response.body()?.specialty.toString())
                    requireView().findViewById<TextView>(R.id.tv_profileFragment_bio).setText(response.body()?.bio.toString())
                    // Kept in a field so other code can use the coach's name after this reply.
                    nameCoach = response.body()?.fullname.toString()
                    Picasso.get().load("https://app.example/fitness/" +response.body()?.profile.toString()).into(
                        requireView().findViewById<CircleImageView>(R.id.iv_profileFragment)
                    )
                    coachPErmission=response.body()?.permission.toString()
                    // Only "diet" and "exercise" change the button label. Any other permission
                    // keeps the label from the layout.
                    when(response.body()?.permission){

                        "diet" ->{
                            requireView().findViewById<Button>(R.id.btn_profileFragment_diet).setText(
                                "درخواست برنامه غذایی"
                            )
                        }
                         "exercise" ->{
                             requireView().findViewById<Button>(R.id.btn_profileFragment_diet).setText(
                                 "درخواست برنامه تمرینی"
                             )
                        }

                    }
                    // The click listener captures this reply, so later clicks act on the
                    // permission received here.
                    requireView().findViewById<Button>(R.id.btn_profileFragment_diet).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {

                            // "exercise" opens the workout request screen. Every other value,
                            // including null, opens the diet screen.
                            if (response.body()?.permission == "exercise"){

                                activity?.let {

                                    // The new fragment is added on top and this one is hidden
                                    // rather than replaced. With the back-stack entry, going back
                                    // reveals this profile again without recreating it.
                                    it.supportFragmentManager.beginTransaction()
                                        .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left)
                                        .add(R.id.fragment_container_mainActivity, WorkoutExerciseRequestFragment())
                                        .addToBackStack(null)
                                        .hide(this@ProfileFragment).commit()

                                }
                            }else{
                                activity?.let { it.supportFragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left)
                                    .add(R.id.fragment_container_mainActivity, DietFragment())
                                    .addToBackStack(null)
                                    .hide(this@ProfileFragment).commit()

                                }
                            }



                        }
                    })



                }
            }

        })
    }

    /**
     * Builds a custom dialog for entering a review. Confirm sends non-empty text and closes the
     * dialog. Cancel just closes it.
     */
    private fun reviewDialog() {

        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setView(R.layout.dialog_replay)

        val alert = alertDialog.create()
        // A fully transparent window background, so only the custom layout's own background is
        // drawn.
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //make alertDialog custom
        // The dialog's content views exist only once it has been shown. The findViewById calls
        // below depend on show() running first, and the !! would throw otherwise.
        alert.show()

        val textDialog = alert.findViewById<TextView>(R.id.tv_dialogReplay_title)!!
        textDialog.setText("ارسال دیدگاه")
        val etView=alert.findViewById<EditText>(R.id.et_dialogReplay)!!
        etView.setHint("نظر خود را اینجا وارد کنید")



        alert.findViewById<TextView>(R.id.tv_dialogReplay_ok)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {


                var review= alert.findViewById<EditText>(R.id.et_dialogReplay)!!.text.toString()

                // TextUtils.isEmpty treats only a zero-length string as empty, so text made only
                // of spaces is sent. On empty input the dialog stays open with an error on the
                // field.
                if (TextUtils.isEmpty(review)){

                    alert.findViewById<EditText>(R.id.et_dialogReplay)!!.setError("نظر خود را وارد کنید")

            }else{

                // The request is started and the dialog dismissed straight away. Its outcome is
                // reported by sendReviewToServer's toasts.
                sendReviewToServer(review)

                    alert.dismiss()
                }
            }
        })
        alert.findViewById<TextView>(R.id.tv_dialogReplay_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                alert.dismiss()

            }
        })

    }

    /**
     * Installs the fragment's toolbar as the activity's action bar with an up arrow. It throws if
     * the activity is missing or is not an AppCompatActivity.
     */
    fun toolBar() {

        (activity as AppCompatActivity?)!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar_profileFragment))
        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayShowHomeEnabled(true)

        requireView().findViewById<Toolbar>(R.id.toolbar_profileFragment)?.title = "پروفایل " + nameCoach
        requireView().findViewById<Toolbar>(R.id.toolbar_profileFragment)?.setTitleTextColor(Color.parseColor("#ffffff"))


        requireView().findViewById<Toolbar>(R.id.toolbar_profileFragment)?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The up arrow behaves like the back key, which pops the back stack entry that
                // showed this fragment.
                requireActivity().onBackPressed()

            }
        })
    }

    /**
     * Footer view for the load-more module. It supplies the custom layout and maps each state
     * (loading, complete, end, fail) to one of its child views, which the library shows or hides.
     * Being a nested class, it holds no reference to the fragment.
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
