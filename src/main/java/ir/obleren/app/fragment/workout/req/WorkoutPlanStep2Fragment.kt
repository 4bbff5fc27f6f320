/*
 * Runs the second step of a workout-plan request, where the user may attach a square body picture
 * before moving on to step 3. Tapping the select area checks camera and storage permissions with
 * Dexter. If they are granted it opens a camera-or-gallery choice, which launches
 * ImagePickerActivity for a result. onActivityResult decodes the returned image, previews it and
 * keeps it as a Base64 JPEG string in imgToServer1. The Next button then branches on whether that
 * string is set: it uploads the picture and records a flag in UserReqestWorkoutSave before
 * replacing this fragment with step 3.
 */
package ir.obleren.app.fragment.workout.req

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import ir.obleren.R
import ir.obleren.app.utils.ImagePickerActivity
import ir.obleren.net.client.ApiClient
import ir.obleren.net.client.ApiClientInterface
import ir.obleren.net.model.User
import ir.obleren.storage.preference.UserInformation
import ir.obleren.storage.preference.UserReqestWorkoutSave

import java.io.ByteArrayOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WorkoutPlanStep2Fragment : Fragment() {

    private lateinit var userInformation: UserInformation
    private lateinit var userReqestWorkoutSave: UserReqestWorkoutSave
    /**
     * Holds the Base64 JPEG of the last successful pick. It stays null until a pick decodes
     * without error, and the Next button uses that null to decide whether a picture was given.
     */
    private var imgToServer1: String? = null
    /**
     * The last decoded picture. Only imageToString reads it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Both the camera and gallery launches use this one request code, so onActivityResult handles
     * them the same way and reads the same "path" extra.
     */
    val REQUEST_IMAGE = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.supportFragmentManager?.beginTransaction()?.show(this)
        return inflater.inflate(R.layout.fragment_workout_plan_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both preference helpers are built before the click listeners are attached because those
        // listeners and uploadBodyPic read them. Touching a lateinit before this point would
        // throw.
        userInformation = UserInformation(activity)
        userReqestWorkoutSave = UserReqestWorkoutSave(activity)

        view.findViewById<LinearLayout>(R.id.ll_WPS2_select).setOnClickListener {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(object : MultiplePermissionsListener {
                    // The two checks are independent. When every permission is granted the picker
                    // opens. When any permission is permanently denied the settings dialog is
                    // shown instead, because the system prompt will no longer appear.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // permission is denied permanently, navigate user to app settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken

                    ) {
                        // Continuing without showing a rationale lets Dexter proceed with the
                        // system permission prompt.
                        token.continuePermissionRequest()
                    }
                }).check()
        }

        view.findViewById<Button>(R.id.btn_WPS2_next).setOnClickListener {
            if (imgToServer1 != null) {
                // The upload is only enqueued and the transaction goes ahead without waiting. Its
                // result toast therefore arrives while step 3 is showing. The flag is set to true
                // whatever the upload's outcome turns out to be.
                uploadBodyPic()
                userReqestWorkoutSave.setBodyPic(true)
                activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.fragment_container_mainActivity,
                    WorkoutPlanStep3Fragment()
                )?.addToBackStack(null)?.commit()
            } else {
                // With no picture picked, only the flag differs and the navigation to step 3 is
                // the same.
                userReqestWorkoutSave.setBodyPic(false)
                activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.fragment_container_mainActivity,
                    WorkoutPlanStep3Fragment()
                )?.addToBackStack(null)?.commit()
            }

        }
        toolBar()
    }

    private fun uploadBodyPic() {
        // Enqueues the call so it runs off the main thread, and Retrofit delivers the callback
        // back on the main thread on Android.
        val aci = ApiClient.getApiClientNews().create(ApiClientInterface::class.java)
        aci.upload_body_pic(
            userInformation.keyUsername, imgToServer1
        ).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                if (response.isSuccessful) {
                    // Only these two response values give feedback. Any other body or a
                    // non-success status ends silently here.
                    if (response.body()?.response == "upload_ok") {
                        Toast.makeText(activity, "عکس شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show()
                    } else if (response.body()?.response == "upload_error") {
                        Toast.makeText(
                            activity,
                            "اخطار! عکس شما ارسال نشد... در قسمت تنظیمات برنامه دوباره می توانید تلاش کنید",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {

            }

        })
    }

    /**
     * Picasso loads the local URI string into the preview. The transparent color filter replaces
     * any tint the ImageView was showing.
     */
    private fun loadProfile(url: String) {
        Picasso.get().load(url).into(view?.findViewById<ImageView>(R.id.iv_WPS2))
        activity?.let {
            val noColor = ContextCompat.getColor(it, android.R.color.transparent)
            view?.findViewById<ImageView>(R.id.iv_WPS2)?.setColorFilter(noColor)
        }
    }

    private fun loadProfileDefault() {
        Picasso.get().load(R.mipmap.no_body_picture)
            .into(view?.findViewById<ImageView>(R.id.iv_WPS2))
    }

    // lets the user choose between camera and gallery
    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(activity, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    private fun launchCameraIntent() {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        // These extras are read by ImagePickerActivity. The 1:1 lock forces a square crop, and
        // only this camera path also caps the result at 1000 by 1000 pixels.
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_IMAGE_CAPTURE)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)

        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Uses the same square lock as the camera path but sets no size cap. A large gallery image
     * therefore yields a larger Base64 payload for the upload.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_GALLERY_IMAGE)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)


        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen image URI under the "path" extra. The non-null
            // assertion throws if a RESULT_OK result carries no intent.
            val uri: Uri? = data!!.getParcelableExtra("path")
            try {
                // Decodes the full image through the content resolver. If this throws IOException,
                // the catch below leaves any earlier imgToServer1 and preview unchanged.
                bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)

                // The image is encoded right away, so the Next button needs only the string and
                // never touches the bitmap.
                imgToServer1 = imageToString()
                // show the picked image from its local uri
                val imgFromLocal = uri!!.toString()
                loadProfile(imgFromLocal)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Offers a way to the app's settings page, since a permanently denied permission can only be
     * granted there.
     */
    fun showSettingsDialog() {
        val builder: AlertDialog.Builder? = activity?.let { AlertDialog.Builder(it) }
        builder?.setTitle(getString(R.string.dialog_permission_title))
        builder?.setMessage(getString(R.string.dialog_permission_message))
        builder?.setPositiveButton(getString(R.string.go_to_settings)) { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder?.setNegativeButton(getString(android.R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder?.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        // Request code 101 is not matched in onActivityResult. Returning from settings therefore
        // does nothing, and the user has to tap the select area again.
        startActivityForResult(intent, 101)
    }

    /**
     * Compresses at JPEG quality 100 into memory and Base64-encodes the bytes. With Base64.DEFAULT
     * the output is wrapped with line breaks. When bitmap is null nothing is written and an empty
     * array is encoded.
     */
    private fun imageToString(): String {
        val outPutStream = ByteArrayOutputStream()
        if (bitmap != null) {
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream)
        }
        val imageByte: ByteArray = outPutStream.toByteArray()
        return Base64.encodeToString(imageByte, Base64.DEFAULT)
    }

    /**
     * Installs this fragment's toolbar as the activity's action bar with an up arrow. The cast
     * throws ClassCastException if the host is not an AppCompatActivity.
     */
    fun toolBar() {
        (activity as AppCompatActivity).setSupportActionBar(view?.findViewById(R.id.toolbar_WPS2))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title and its black color are set directly on the Toolbar view after it has been
        // installed.
        view?.findViewById<Toolbar>(R.id.toolbar_WPS2)?.title = "مرحله دوم"
        view?.findViewById<Toolbar>(R.id.toolbar_WPS2)?.setTitleTextColor(Color.parseColor("#000000"))
        view?.findViewById<Toolbar>(R.id.toolbar_WPS2)?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The up arrow performs the same action as the system back button.
                activity!!.onBackPressed()
            }
        })
    }

}
