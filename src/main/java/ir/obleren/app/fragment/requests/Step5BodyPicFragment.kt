/*
 * Lets the user take or pick a square body photo, previews it, and on "next" sends it to the
 * server as a Base64 JPEG before opening Step6Fragment. Tapping the select row asks for camera and
 * storage permissions. Once both are granted, the picker options launch ImagePickerActivity for a
 * result. onActivityResult then loads the returned Uri into a bitmap, encodes it into imgToServer1
 * and shows a preview. The next button uploads only when imgToServer1 is set, and it always adds
 * Step6Fragment on top. userInformation is created in onViewCreated and supplies the username to
 * the upload, so onViewCreated must run first.
 */
package ir.obleren.app.fragment.requests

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

import java.io.ByteArrayOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Step5BodyPicFragment : Fragment() {
    /**
     * Holds the decoded picked image and stays null until a picker result has been read;
     * imageToString compresses whatever it holds.
     */
    private var bitmap: Bitmap? = null
    /**
     * Base64 JPEG of the latest picked image; its being non-null is what makes the next button
     * upload.
     */
    private var imgToServer1: String? = null
    private lateinit var userInformation: UserInformation
    /**
     * One request code serves both camera and gallery launches, so onActivityResult handles them
     * the same way.
     */
    val REQUEST_IMAGE = 100
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step5_body_pic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // toolBar looks up views through requireView, so it can run only once the view exists, as
        // here.
        toolBar()

        // Must be set before uploadBodyPic, which reads keyUsername from it.
        userInformation = UserInformation(activity)

        requireView().findViewById<LinearLayout>(R.id.ll_bodyPicFragment_select)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both permissions are requested together, and the combined outcome arrives in
                // onPermissionsChecked.
                Dexter.withActivity(activity)
                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // The picker opens only when both permissions are granted; a
                                    // plain, non-permanent denial of either shows nothing.
                                    showImagePickerOptions()
                                }
                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog()
                                }
                            }

                            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                                // Continues straight to the system prompt again without showing
                                // any rationale of its own.
                                token.continuePermissionRequest()
                            }
                        }).check()
            }
        })

        requireView().findViewById<Button>(R.id.btn_step5BodyPicFragment_next)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The upload is enqueued asynchronously, so Step6Fragment is added before any
                // response arrives; the toast still has an activity because this fragment stays
                // attached underneath.
                if (imgToServer1!=null){
                    uploadBodyPic()

                    // add, unlike replace, keeps this fragment below Step6Fragment, so back
                    // returns here.
                    activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container_mainActivity,Step6Fragment())
                            ?.addToBackStack(null)
                            ?.commit();
                }
                else{

                    activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container_mainActivity,Step6Fragment())
                            ?.addToBackStack(null)
                            ?.commit();
                }



            }
        })


    }

    private fun uploadBodyPic(){
        val aci = ApiClient.getApiClientNews().create(ApiClientInterface::class.java)
        // Sends the username and the Base64 string; Retrofit runs the call off the main thread and
        // delivers the callbacks on it.
        aci.upload_body_pic(userInformation.keyUsername,imgToServer1).enqueue(object :
            Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                // Only a successful HTTP reply whose body response is "upload_ok" or
                // "upload_error" produces a toast; any other value or a non-2xx status shows
                // nothing.
                if(response.isSuccessful){
                    if (response.body()?.response ==  "upload_ok"){
                        Toast.makeText(activity, "عکس شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show()
                    }
                    else if (response.body()?.response ==  "upload_error"){

                        Toast.makeText(activity, "اخطار! عکس شما ارسال نشد... در قسمت تنظیمات برنامه دوباره می توانید تلاش کنید", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Network or conversion failures end here and produce no message.
            override fun onFailure(call: Call<User>, t: Throwable) {

            }
        })
    }



    // show popup dialog
    internal fun showImagePickerOptions() {
        // ImagePickerActivity shows the choice and calls back exactly one of the two listener
        // methods.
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
        // The mode extra tells ImagePickerActivity to capture from the camera rather than read
        // from the gallery.
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_IMAGE_CAPTURE)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        // x and y both 1 lock the crop to a square.
        intent.putExtra("aspect_ratio_x", 1) // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Caps the captured bitmap at 1000 by 1000; the gallery path sets no such cap.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)

        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun launchGalleryIntent() {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        // Gallery mode keeps the same square crop but passes no size limit.
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_GALLERY_IMAGE)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1) // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, such as 101 from the settings screen, and cancelled results are
        // ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // ImagePickerActivity returns the chosen image's Uri under the "path" extra.
            val uri = data!!.getParcelableExtra<Uri>("path")
            try {
                // You can update this bitmap to your server
                bitmap = MediaStore.Images.Media.getBitmap(activity?.getContentResolver(), uri)
                // Encoding happens here, so the next button only has to check the string.
                imgToServer1 = imageToString()
                val uriString: String = uri!!.toString()
                loadProfile(uriString)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun loadProfile(url: String) {
        // Picasso loads the image from the Uri string into the preview view without blocking.
        Picasso.get().load(url).into(requireView().findViewById<ImageView>(R.id.iv_bodyPicFragment))
        activity?.let {
            // A transparent filter replaces any earlier tint, so the photo shows in its own
            // colours.
            val color = ContextCompat.getColor(it, android.R.color.transparent)
            requireView().findViewById<ImageView>(R.id.iv_bodyPicFragment).setColorFilter(color)
        }

    }

    internal fun showSettingsDialog() {
        // builder is null when the fragment has no activity, and every later call then does
        // nothing.
        val builder: AlertDialog.Builder? = activity?.let { AlertDialog.Builder(it) };
        builder?.setTitle(getString(R.string.dialog_permission_title));
        builder?.setMessage(getString(R.string.dialog_permission_message));
        builder?.setPositiveButton(getString(R.string.go_to_settings), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.cancel();
                // The dialog is closed before the settings screen opens, so it is not left showing
                // on return.
                openSettings();
            }
        })
        builder?.setNegativeButton(getString(android.R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.cancel();
            }
        });
        builder?.show();

    }

    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's details screen, where permanently denied permissions can be granted by
        // hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.setData(uri)
        // Request code 101 differs from REQUEST_IMAGE, so onActivityResult ignores the return from
        // settings.
        startActivityForResult(intent, 101);
    }


    // getting encoded image to server
    private fun imageToString(): String {
        val outputStream = ByteArrayOutputStream()
        // JPEG at quality 100 is the largest, least-compressed encoding of the bitmap.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val imgBytes = outputStream.toByteArray()
        // Base64.DEFAULT breaks the output into lines, so the uploaded string contains newlines.
        return Base64.encodeToString(imgBytes, Base64.DEFAULT)
    }

    /**
     * Casts the host activity to AppCompatActivity, so this fragment needs such an activity to
     * work.
     */
    fun toolBar(){
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(
            R.id.toolbar_step5BodyPic))

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        // Sets a fixed title on the toolbar.
        requireView().findViewById<Toolbar>(R.id.toolbar_step5BodyPic)?.setTitle("مرحله هشتم")
        requireView().findViewById<Toolbar>(R.id.toolbar_step5BodyPic)?.setTitleTextColor(Color.parseColor("#000000"))
        requireView().findViewById<Toolbar>(R.id.toolbar_step5BodyPic)?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The up arrow acts like back and pops this fragment off the back stack.
                activity!!.onBackPressed()
            }
        })
    }




}
