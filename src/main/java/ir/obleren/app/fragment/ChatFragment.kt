/*
 * Shows a chat between the user and one coach, whose id and type come from the fragment arguments.
 * Retrofit calls fetch the coach's details for the toolbar, load the message history a page at a
 * time, send text, upload images and report a visit. onViewCreated starts all of these.
 * setupRecyclerView builds a new adapter and list, resets the page counter, and loads page 1. Each
 * text or image send the server reports as "sent" runs setupRecyclerView again, so the history
 * reloads from the start. An image goes through a permission check, then ImagePickerActivity, then
 * onActivityResult, where it is turned into a Base64 JPEG string and uploaded.
 */
package ir.obleren.app.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import ir.obleren.R
import ir.obleren.app.adapters.AdapterChat
import ir.obleren.app.utils.ImagePickerActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Chat
import ir.obleren.net.model.Expert
import ir.obleren.storage.preference.UserInformation

import java.io.ByteArrayOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Android recreates fragments through the no-argument constructor, so the secondary constructor
 * puts coachId and type into arguments, where they survive recreation, rather than into fields.
 */
class ChatFragment() : Fragment() {
    /**
     * Read from arguments on every access. requireArguments throws if the fragment was built
     * without arguments.
     */
    private val coachId get() = requireArguments().getInt("coachId")
    /**
     * The !! throws if the "type" argument is missing.
     */
    val type: String get() = requireArguments().getString("type")!!
    constructor(coachId: Int, type: String) : this() {
        arguments = Bundle().apply { putInt("coachId", coachId); putString("type", type) }
    }

    lateinit var userInformation: UserInformation
    /**
     * dietName, dietProfileImage and dietExpert are set only by dietDoctorInformation's success
     * callback, which then calls toolBar. toolBar reads them, so it must not run before that
     * callback.
     */
    lateinit var dietName: String
    lateinit var dietProfileImage: String
    lateinit var dietExpert : String
    /**
     * Holds every page loaded so far, in request order. setupRecyclerView replaces it with an
     * empty list.
     */
    lateinit var list: MutableList<Chat>
    lateinit var adapter: AdapterChat
    /**
     * Number of the last page requested. It goes up before each request and back down on failure,
     * and setupRecyclerView resets it to 0.
     */
    var page = 0

    /**
     * Request code that onActivityResult matches to pick out results from ImagePickerActivity.
     */
    val REQUEST_IMAGE = 100
    private var bitmap: Bitmap? = null
    /**
     * Base64 text of the last decoded image. onActivityResult sets it and sendChatImage uploads
     * it.
     */
    private var imgToServer1: String? = null
    private var chatId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // userInformation must be set before the calls below, because setupRecyclerView and
        // chatSetVisitCount read keyUsername from it.
        userInformation = UserInformation(activity)
        //اطلاعات دکتر را برای نمایش دردسترس بگیر
        dietDoctorInformation()
        //طراحی ریسایکلر ویو
        setupRecyclerView()
        //ارسال چت
        sendChat()
        //ارسال اپدیت ویزیت
        chatSetVisitCount()


        // The retry frame appears when the first page fails to load. Tapping it hides the frame,
        // fetches the coach's details again and requests page 1 again. For example, page goes from
        // 0 to 1, the failure brings it back to 0, and the retry moves it to 1 again.
        requireView().findViewById<FrameLayout>(R.id.fl_chatFragment_try_connection).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<FrameLayout>(R.id.fl_chatFragment_try_connection).visibility =
                    View.GONE
                dietDoctorInformation()
                getDataFromServer(1)
            }
        })
    }

    /**
     * Tells the server that the user opened this chat. The reply and any failure are ignored.
     */
    private fun chatSetVisitCount() {
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val key_username = userInformation.keyUsername
        val call = services.chatSetVisitet(
            key_username,
            coachId,
            "send_user_visit",
            type
        )
        call.enqueue(object : Callback<Chat?> {
            override fun onResponse(call: Call<Chat?>, response: Response<Chat?>) {

            }

            override fun onFailure(call: Call<Chat?>, t: Throwable) {

            }
        })
    }

    private fun sendChatToServer() {
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val key_username = userInformation.keyUsername
        // The text is read here, before the call is queued. The send button clears the field right
        // after calling this method, so the message is already captured, and onFailure can put it
        // back.
        val message = requireView().findViewById<EditText>(R.id.et_chatFragment_chatMessage).text.toString()
        val call = services.chatSend(
            key_username,
            message,
            coachId,
            "send_user",
            "pm"
        )
        call.enqueue(object : Callback<Chat?> {
            override fun onResponse(call: Call<Chat?>, response: Response<Chat?>) {
                // The reply can arrive after the view is destroyed, and requireView would then
                // throw, so the callback stops here.
                if (view == null) return
                // A "sent" reply reloads the whole chat. An "unsent" reply shows a toast. Any
                // other reply shows nothing; a network failure puts the message back with a toast.
                if (response.isSuccessful) {
                    if (response.body()
                            ?.response == "unsent"
                    ) {
                        Toast.makeText(
                            activity,
                            "مشکلی پیش آمده است. دقایق دیگر تلاش کنید",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (response.body()
                            ?.response == "sent"
                    ) {
                        // Rebuilding the recycler resets page to 0 and reloads page 1, so the new
                        // message appears in a fresh list.
                        setupRecyclerView()
                    }
                }
            }

            override fun onFailure(call: Call<Chat?>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<EditText>(R.id.et_chatFragment_chatMessage).setText(message)
                Toast.makeText(activity, "خطا در برقراری ارتباط! لطفا اینترنت خود را بررسی کنید", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds a fresh adapter and list on every call, so any pages loaded before are dropped and
     * paging starts over.
     */
    private fun setupRecyclerView() {
        page = 0
        adapter = AdapterChat()
        // Registers both image views in each message row as child-click targets. The listener
        // below tells them apart by id.
        adapter.addChildClickViewIds(R.id.imageChatMessage2,R.id.imageChatMessage1)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.getId()) {
                    R.id.imageChatMessage1, R.id.imageChatMessage2 -> {
                        // The list is indexed by adapter position. The tapped image opens in
                        // LargPictureFragment, added over the main container and put on the back
                        // stack so Back returns to the chat.
                        val urlLink = list[position].image
                        activity?.supportFragmentManager
                            ?.beginTransaction()
                            ?.add(R.id.fragment_container_mainActivity, LargPictureFragment(urlLink))
                            ?.addToBackStack(null)
                            ?.commit()
                    }
                }
            }
        })
        // The click listener reads the list field only when an item is clicked, so it sees this
        // new list even though the listener was created before it.
        list = ArrayList()
        adapter.loadMoreModule?.isEnableLoadMore = true
        adapter.loadMoreModule
            ?.loadMoreView = LoadMoreView()

        adapter.loadMoreModule
            ?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Mode 2 makes getDataFromServer report the result through the load-more
                    // footer instead of the full-screen loading view.
                    getDataFromServer(2)
                }

            })
        // When the first page does not fill the screen, no load-more is triggered.
        adapter.loadMoreModule
            ?.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule?.isAutoLoadMore = true

        val lm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // With reverse layout, item 0 is drawn at the bottom, next to the input field. Each later
        // page is added to the end of the list and so appears above earlier pages as the user
        // scrolls up.
        lm.setReverseLayout(true)

        requireView().findViewById<RecyclerView>(R.id.recyclerChat_chatFragment)?.setLayoutManager(lm)
        requireView().findViewById<RecyclerView>(R.id.recyclerChat_chatFragment)?.setAdapter(adapter)

        getDataFromServer(1)
    }

    /**
     * Mode 1 is the first page: it shows the full-screen loading view and the retry frame on
     * failure. Any other mode loads the next page through the load-more footer. Right after
     * setupRecyclerView the requests go to page 1, then 2, 3 and so on.
     */
    private fun getDataFromServer(mode: Int) {
        page++
        if (mode == 1) {
            requireView().findViewById<FrameLayout>(R.id.loading_chatFragment)?.visibility = View.VISIBLE
        }

        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val key_username = userInformation.keyUsername
        val call = services.chatMessage(
            key_username,
            "user_chat_show",
            coachId,
            page
        )
        call.enqueue(object : Callback<List<Chat>> {
            override fun onResponse(call: Call<List<Chat>>, response: Response<List<Chat>>) {
                if (view == null) return
                if (response.isSuccessful) {
                    val result: List<Chat>? =
                        response.body()
                    // an empty page while loading more means there is nothing left to load
                    if (result.isNullOrEmpty() && mode != 1) {
                        adapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (result != null) {
                            // list gathers every page in order and the adapter is given a copy of it,
                            // so click positions index into it directly.
                            list.addAll(result)
                            adapter.setList(list)
                        }
                    }
                    // In mode 1 the loading view and retry frame are hidden. Otherwise the footer
                    // is marked complete, unless loadMoreEnd just set it to End, which this check
                    // keeps from being overwritten.
                    if (mode == 1) {
                        requireView().findViewById<FrameLayout>(R.id.loading_chatFragment)?.visibility =
                            View.GONE
                        requireView().findViewById<FrameLayout>(R.id.fl_chatFragment_try_connection)?.visibility =
                            View.GONE
                    } else {
                        adapter.loadMoreModule?.loadMoreStatus?.let { loadMoreStatus ->
                            if (loadMoreStatus != LoadMoreStatus.End) {
                                adapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    }
                }
            }

            // page is decremented so that the next attempt asks for the same page again. Mode 1
            // shows the retry frame, and other modes mark the footer as failed.
            override fun onFailure(call: Call<List<Chat>>, t: Throwable) {
                if (view == null) return
                if (mode == 1) {
                    requireView().findViewById<FrameLayout>(R.id.loading_chatFragment)?.visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.fl_chatFragment_try_connection)?.visibility =
                        View.VISIBLE
                } else {
                    adapter.loadMoreModule?.loadMoreFail()
                }
                page--
            }
        })
    }

    /**
     * Gives the load-more library the views from custom_load_more. Each getter returns the child
     * that the library shows for one state: loading, complete, end or failed.
     */
    class LoadMoreView : BaseLoadMoreView() {
        override fun getRootView(parent: ViewGroup): View {
            return LayoutInflater.from(parent.getContext())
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
     * Connects the input row to the send and image buttons. The text watcher keeps exactly one of
     * the two visible: the send button while there is text, the image button while the field is
     * empty.
     */
    private fun sendChat() {

        requireView().findViewById<EditText>(R.id.et_chatFragment_chatMessage)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0) {
                    requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_send)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_image)?.visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_send)?.visibility =
                        View.INVISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_image)?.visibility = View.VISIBLE
                }
            }
        })

        requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_send)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing after the send is fine, because sendChatToServer has already copied the
                // text before queuing the call.
                sendChatToServer()
                requireView().findViewById<EditText>(R.id.et_chatFragment_chatMessage)?.text?.clear()
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.ib_chatFragment_image)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Asks for camera and storage permissions. The picker opens only if all of them
                // are granted. The settings dialog shows if any is permanently denied. If a
                // permission is denied but not permanently, nothing happens.
                Dexter.withActivity(activity)
                    .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            if (report.areAllPermissionsGranted()) {
                                showImagePickerOptions()
                            }
                            if (report.isAnyPermissionPermanentlyDenied) {
                                showSettingsDialog()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                        ) {
                            // Goes on to the system permission prompt without showing a custom
                            // rationale.
                            token.continuePermissionRequest()
                        }

                    }).check()
            }
        })
    }

    /**
     * Uploads the current imgToServer1 as a "pic" message. A "sent" reply reloads the chat and an
     * "unsent" reply shows a long toast. A network failure shows nothing.
     */
    private fun sendChatImage() {

        val services = ApiClient.getApiClientNews().create(Services::class.java)
        val key_username = userInformation.keyUsername
        val call = services.chatSendImage(
            key_username,
            coachId,
            "send_user",
            "pic",
            imgToServer1
        )
        call.enqueue(object : Callback<Chat?> {

            override fun onResponse(call: Call<Chat?>, response: Response<Chat?>) {
                if (view == null) return
                if (response.isSuccessful) {
                    if (response.body()
                            ?.response == "sent"
                    ) {
                        setupRecyclerView()
                    } else if (response.body()
                            ?.response == "unsent"
                    ) {
                        Toast.makeText(
                            activity,
                            "اخطار! عکس شما ارسال نشد...دقایق دیگر تست کنید",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }

            override fun onFailure(call: Call<Chat?>, t: Throwable) {

            }
        })
    }

    /**
     * Fetches the coach's name, photo path and specialty. Calling toString on a null value gives
     * the text "null", so after any successful reply all three fields are set, even when the body
     * is null, and toolBar can read them.
     */
    private fun dietDoctorInformation() {
        val services = ApiClient.getApiClientNews().create(
            Services::class.java
        )
        val call = services.getDietDoctorInformation("diet_doctor", coachId)
        call.enqueue(object : Callback<Expert?> {
            override fun onResponse(call: Call<Expert?>, response: Response<Expert?>) {
                if (view == null) return
                if (response.isSuccessful) {
                    dietName = response.body()?.fullname.toString()
                    dietProfileImage = response.body()?.profile.toString()
                    dietExpert = response.body()?.specialty.toString()
                    toolBar()
                }

            }

            override fun onFailure(call: Call<Expert?>, t: Throwable) {

            }
        })
    }

    /**
     * Shows ImagePickerActivity's chooser. Camera and gallery each start the picker activity with
     * their own options.
     */
    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(
            activity,
            object : ImagePickerActivity.PickerOptionListener {
                override fun onTakeCameraSelected() {
                    launchCameraIntent()
                }

                override fun onChooseGallerySelected() {
                    launchGalleryIntent()
                }
            })
    }

    private fun launchCameraIntent() {
        // Option 0 with a locked 1:1 crop and a size limit of 1000 by 1000, passed to
        // ImagePickerActivity as extras.
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            0
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra(
            "aspect_ratio_Y",
            1
        )

        // setting maximum bitmap width height
        intent.putExtra(
            "set_bitmap_max_width_height",
            true
        )
        intent.putExtra(
            "max_width",
            1000
        )
        intent.putExtra(
            "max_height",
            1000
        )
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    // Launching gallery intent
    private fun launchGalleryIntent() {
        // Option 1 with the same locked 1:1 crop but no size-limit extras.
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            1
        )
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Reads the picked image's Uri from the "path" extra, decodes it into a bitmap and stores its
     * Base64 text for sendChatImage. The data!! throws if a RESULT_OK result carries no Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri: Uri? = data!!.getParcelableExtra("path")
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity()?.getContentResolver(), uri)

                    imgToServer1 = imageToString()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // This sits outside the try block, so the upload is attempted even when decoding
                // threw an IOException.
                sendChatImage()
            }
        }
    }

    private fun showSettingsDialog() {
        // builder is null when the fragment has no activity, and then every step is skipped and no
        // dialog appears.
        val builder = getActivity()?.let { AlertDialog.Builder(it) }
        if (builder != null) {
            builder.setTitle(getString(R.string.dialog_permission_title))
        }
        if (builder != null) {
            builder.setMessage(getString(R.string.dialog_permission_message))
        }
        if (builder != null) {
            builder.setPositiveButton(
                getString(R.string.go_to_settings),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        // The dialog is closed before leaving the app for the settings screen.
                        openSettings()
                    }
                })
        }
        if (builder != null) {
            builder.setNegativeButton(
                getString(android.R.string.cancel),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                    }
                })
        }
        if (builder != null) {
            builder.show()
        }
    }

    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's page in the system settings, where denied permissions can be granted.
        // onActivityResult does not check request code 101, so nothing runs on return.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", getActivity()?.getPackageName(), null)
        intent.setData(uri)
        startActivityForResult(intent, 101)
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes. With the DEFAULT
     * flag, the output has line breaks in it.
     */
    private fun imageToString(): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val imgBytes: ByteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(imgBytes, Base64.DEFAULT)
    }

    /**
     * Makes the fragment's toolbar the activity's action bar, which needs the host to be an
     * AppCompatActivity, or the cast throws. The up arrow calls onBackPressed. The coach's name,
     * specialty and photo fill the header.
     */
    fun toolBar() {
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar_chatfragment))

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar_chatfragment)?.setTitleTextColor(
            Color.parseColor("#000000")
        )

        requireView().findViewById<Toolbar>(R.id.toolbar_chatfragment)?.setNavigationOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    this@ChatFragment.activity!!.onBackPressed()
                }
            })

        requireView().findViewById<TextView>(R.id.tv_chatFragment_doctorName)?.text = dietName
        requireView().findViewById<TextView>(R.id.tv_chatFragment_doctorExpert)?.text = dietExpert
        // The photo URL is the server path followed by dietProfileImage, so a missing profile
        // value gives a URL ending in "null".
        Picasso.get()
            .load("https://app-server.example/fitness/$dietProfileImage")
            .into(requireView().findViewById<CircleImageView>(R.id.iv_chatFragment_doctorProfile))

    }

}
