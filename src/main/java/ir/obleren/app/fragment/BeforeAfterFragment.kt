/*
 * Lets the user attach a "before" photo and an "after" photo, then send them with a weight-change
 * type and a weight value. Tapping either photo area first asks for camera and storage permissions
 * through Dexter. It then opens ImagePickerActivity for the camera or the gallery, using a request
 * code that identifies the slot. onActivityResult decodes the returned image into the shared
 * bitmap field, turns it into a Base64 JPEG string, and stores that string in imgToServer1 or
 * imgToServer2. The send button posts whichever strings are set through Retrofit, and the callback
 * restores the button state.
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
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import ir.obleren.R
import ir.obleren.app.utils.ImagePickerActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.Services
import ir.obleren.net.model.Social
import ir.obleren.storage.preference.UserInformation

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_before_after.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Picked images live only in fields, so they are lost if the fragment instance is recreated.
 */
class BeforeAfterFragment : Fragment() {
    /**
     * Request code for the "before" slot; REQUEST_IMAGE2 is the code for the "after" slot, and
     * onActivityResult uses these codes to choose the slot.
     */
    val REQUEST_IMAGE = 100
    val REQUEST_IMAGE2 = 101
    /**
     * Holds the label of the checked radio button; it stays empty if no button has been checked
     * before sending.
     */
    private var weightChangeType: String = ""
    /**
     * Holds the most recently decoded image for both slots; imageToString reads it, so it must be
     * assigned just before each conversion.
     */
    private var bitmap: Bitmap? = null
    /**
     * Base64 JPEG of the "before" photo; it stays null until a pick succeeds, and a null value is
     * passed to the request unchanged.
     */
    private var imgToServer1: String? = null
    private var imgToServer2: String? = null
    lateinit var userInformation : UserInformation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_before_after, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before any upload, because uploadBodyPic reads the username and diet id
        // from it.
        userInformation = UserInformation(activity)
        toolBar()

        // Tapping the "before" area checks both permissions, and opens the picker only when all of
        // them are granted.
        ll_beforAfterFragment_before?.setOnClickListener {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Option 0 flows through to REQUEST_IMAGE, so the result fills the
                            // "before" slot.
                            showImagePickerOptions(0)
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        // Continuing lets the system permission prompt appear instead of stopping
                        // the request.
                        token.continuePermissionRequest()
                    }
                }).check()
        }

        // Works the same as the "before" listener, but option 1 routes the result to
        // REQUEST_IMAGE2 and the "after" slot.
        ll_beforAfterFragment_after?.setOnClickListener {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions(1)
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                }).check()
        }

        // The spinner starts before the check, and one image in either slot is enough to send.
        // With neither image set, the animation is reverted at once and no request is made.
        btn_beforeAfter_send.setOnClickListener {
            btn_beforeAfter_send.startAnimation()
            if (imgToServer1 != null || imgToServer2 != null){

                uploadBodyPic()

            }else{
                btn_beforeAfter_send.revertAnimation()

            }
        }
    }

    /**
     * Sends both slots in one request; every exit path of the callback reverts the button
     * animation.
     */
    private fun uploadBodyPic() {

        // View.NO_ID (-1) means no radio button is checked, and weightChangeType then keeps its
        // previous value.
        if (rg_beforAfterFragment_weitType.checkedRadioButtonId != View.NO_ID){
            // Looks up the checked RadioButton inside this fragment's view and uses its visible
            // text as the value sent.
            weightChangeType  = (view?.findViewById<RadioButton>(rg_beforAfterFragment_weitType.checkedRadioButtonId))?.text.toString()
        }

        // Any weight text that is not a whole number also becomes 0; for example, "7.5" gives a
        // null result from toIntOrNull and is sent as 0.
        val services = ApiClient.getApiClientNews().create(Services::class.java)
        // An empty weight field is sent as 0, the field's starting value.
        services.beforeAfterSend(
            userInformation.keyUsername , userInformation.keyCouchDietId ,
            "insert" , imgToServer1 , imgToServer2 , weightChangeType  , et_beforeAfterFragment_weightC.text.toString().toIntOrNull() ?: 0
        ).enqueue(object : Callback<Social>{
            override fun onFailure(call: Call<Social>, t: Throwable) {
                // The reply can arrive after the view has been destroyed, and returning here keeps
                // view!! from throwing.
                if (view == null) return
                view!!.findViewById<CircularProgressButton>(R.id.btn_beforeAfter_send).revertAnimation()
                Toast.makeText(activity ,"مشکلی پیش آمده است مجددا تلاش کنید.", Toast.LENGTH_LONG).show()
                Log.i("console.f", t.toString())
            }

            override fun onResponse(call: Call<Social>, response: Response<Social>) {
                if (view == null) return
                // A non-2xx status is wrapped in HttpException and handed to onFailure, so it
                // reverts the button and shows the same error toast.
                if (response.isSuccessful){

                    view!!.findViewById<CircularProgressButton>(R.id.btn_beforeAfter_send).revertAnimation()

                    // A null body or any other response string reverts the button and shows no
                    // message.
                    when(response.body()?.response){
                        "upload_ok" -> {
                            Toast.makeText(activity ,"عکس های شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show()
                            // On success the screen closes through the activity's back handling.
                            activity?.onBackPressed()
                        }
                        "upload_error" -> {
                            Toast.makeText(activity ,"مشکلی پیش آمده است مجددا تلاش کنید.", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    onFailure(call, HttpException(response))
                }
            }
        })
    }

    internal fun showImagePickerOptions(option: Int) {
        // The option value is captured by both callbacks, so the camera and gallery paths use the
        // same slot's request code.
        ImagePickerActivity.showImagePickerOptions(activity,
            object : ImagePickerActivity.PickerOptionListener {
                override fun onTakeCameraSelected() {
                    launchCameraIntent(option)
                }

                override fun onChooseGallerySelected() {
                    launchGalleryIntent(option)
                }
            })
    }

    private fun launchCameraIntent(option: Int) {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        // The camera path passes 0 in this extra; the gallery path passes 1.
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1) // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Only the camera path caps the result at 1000 by 1000; the gallery intent does not send
        // these extras.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        // An option other than 0 or 1 builds the intent but never launches it.
        if (option == 0){
            startActivityForResult(intent, REQUEST_IMAGE)
        }else if (option == 1){
            startActivityForResult(intent, REQUEST_IMAGE2)
        }
    }

    private fun launchGalleryIntent(option: Int) {
        // Same as launchCameraIntent, except that the maximum width and height extras are not set.
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1) // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1)
        if (option == 0){
            startActivityForResult(intent, REQUEST_IMAGE)
        }else if (option == 1){
            startActivityForResult(intent, REQUEST_IMAGE2)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes that a RESULT_OK reply always carries an intent with a "path" Uri;
                // otherwise data!! throws.
                val uri = data!!.getParcelableExtra<Uri>("path")
                try {
                    // The whole image is decoded into memory before it is re-encoded as a string.
                    bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)

                    // imageToString reads the bitmap assigned on the line above.
                    imgToServer1 = imageToString()

                    // Marks the slot as filled by showing a green border, hiding the hint text and
                    // showing the check icon.
                    view!!.findViewById<RelativeLayout>(R.id.ll_beforAfterFragment_before).setBackgroundResource(R.drawable.dashed_border_green)
                    view!!.findViewById<TextView>(R.id.tv_beforAfterFragment_before).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.iv_beforAfterFragment_check1).visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }else if (requestCode == REQUEST_IMAGE2){
            if (resultCode == Activity.RESULT_OK) {
                val uri = data!!.getParcelableExtra<Uri>("path")
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)

                    imgToServer2 = imageToString()

                    view!!.findViewById<RelativeLayout>(R.id.ll_beforAfterFragment_after).setBackgroundResource(R.drawable.dashed_border_green)
                    view!!.findViewById<TextView>(R.id.tv_beforAfterFragment_after).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.iv_beforAfterFragment_check2).visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    internal fun showSettingsDialog() {
        // The builder is null when the fragment has no activity, and every later step then does
        // nothing.
        val builder: AlertDialog.Builder? = activity?.let { AlertDialog.Builder(it) }
        builder?.setTitle(getString(R.string.dialog_permission_title))
        builder?.setMessage(getString(R.string.dialog_permission_message))
        builder?.setPositiveButton(
            getString(R.string.go_to_settings),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.cancel()
                openSettings()
            })
        builder?.setNegativeButton(getString(android.R.string.cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
        builder?.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        // Request code 101 equals REQUEST_IMAGE2, so returning from settings passes through that
        // branch of onActivityResult, which acts only on RESULT_OK.
        startActivityForResult(intent, 101)
    }

    /**
     * Encodes the JPEG at quality 100. Base64.DEFAULT inserts line breaks into the output, and
     * when bitmap is null no bytes are encoded.
     */
    private fun imageToString(): String {
        val outputStream = ByteArrayOutputStream()
        if (bitmap != null) {
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        val imageBytes = outputStream.toByteArray()
        return android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT)
    }

    /**
     * Casts the host activity to AppCompatActivity, which throws if the host is a different type.
     * The navigation arrow then triggers the activity's back handling.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar_beforAfterFragment)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        toolbar_beforAfterFragment?.title = "ارسال عکس قبل و بعد"
        // Sets the title text to black.
        toolbar_beforAfterFragment?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar_beforAfterFragment?.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
    }
}
