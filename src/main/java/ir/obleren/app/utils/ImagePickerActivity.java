/*
 * Launched with an option extra, onCreate starts either the camera, which writes into a new cache
 * file, or the gallery picker. onActivityResult takes the captured file or the picked Uri, and
 * cropAndScale decodes it, optionally crops it to the x:y ratio and shrinks it to the maximum
 * size, then writes a new JPEG under the cache folder. Every path through onActivityResult
 * finishes, with RESULT_OK and that file Uri under RESULT_PATH or with RESULT_CANCELED. cameraFile
 * is saved across recreation so that a result arriving after a rebuild still finds the photo.
 */
package ir.obleren.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, crops it to the requested aspect
 * ratio, scales it down to the requested maximum size and returns a JPEG file Uri under "path".
 */
public class ImagePickerActivity extends Activity {

    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";
    public static final String RESULT_PATH = "path";

    /**
     * The option values double as request codes, so the chosen option is the code checked in
     * onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    private static final String STATE_CAMERA_FILE = "camera_file";

    private File cameraFile;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Item 0 calls onTakeCameraSelected and item 1 onChooseGallerySelected; dismissing the dialog
     * calls neither.
     */
    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("انتخاب تصویر")
                .setItems(new String[]{"دوربین", "گالری"}, (dialog, which) -> {
                    if (which == 0) listener.onTakeCameraSelected();
                    else listener.onChooseGallerySelected();
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the camera or gallery result.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable(STATE_CAMERA_FILE);
            // Returning keeps a rebuilt activity from launching the camera or gallery a second
            // time.
            return;
        }
        try {
            // A missing option reads as -1 and falls to default, which cancels.
            switch (getIntent().getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1)) {
                case REQUEST_IMAGE_CAPTURE:
                    cameraFile = new File(pickerDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                    // The camera app gets a content Uri from the provider whose authority is the
                    // package name plus ".provider", and the write grant lets it fill the file.
                    Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, output)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_IMAGE_CAPTURE);
                    break;
                case REQUEST_GALLERY_IMAGE:
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE);
                    break;
                default:
                    setResult(RESULT_CANCELED);
                    finish();
            }
        } catch (ActivityNotFoundException e) {
            // Also cancels when no app can handle the intent.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CAMERA_FILE, cameraFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        if (resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT the camera writes into cameraFile, so the source comes from that
            // file rather than from data.
            if (requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null) source = Uri.fromFile(cameraFile);
            else if (requestCode == REQUEST_GALLERY_IMAGE && data != null) source = data.getData();
        }
        // Cancelled is set first and stays when there is no source or cropAndScale throws.
        setResult(RESULT_CANCELED);
        if (source != null) {
            try {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, cropAndScale(source)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private Uri cropAndScale(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot decode, which ends as a cancelled result.
        if (bitmap == null) throw new IOException("Not an image: " + source);
        Intent options = getIntent();
        if (options.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false)) {
            int x = options.getIntExtra(INTENT_ASPECT_RATIO_X, 1);
            int y = options.getIntExtra(INTENT_ASPECT_RATIO_Y, 1);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // The largest centred window with the x:y shape.
            int cropW = Math.max(1, Math.min(w, h * x / y));
            // e.g. 4000x3000 at 1:1 gives cropW min(4000, 3000) = 3000 and cropH 3000, offset
            // (500, 0); Math.max keeps both at least one pixel.
            int cropH = Math.max(1, Math.min(h, w * y / x));
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        if (options.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false)) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // A missing maximum defaults to the current size, a ratio of 1, so it does not
            // constrain; e.g. 3000x3000 with maxima 1000 and 500 gives scale 1/6 and 500x500.
            float scale = Math.min(options.getIntExtra(INTENT_BITMAP_MAX_WIDTH, w) / (float) w,
                    options.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, h) / (float) h);
            // Only shrinks; a bitmap already within both maxima is kept as is.
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                        Math.max(1, Math.round(h * scale)), true);
            }
        }
        // A fresh timestamped name per call, so an earlier result file is not overwritten.
        File out = new File(pickerDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return Uri.fromFile(out);
    }

    private File pickerDir() {
        File dir = new File(getCacheDir(), "image_picker");
        // mkdirs returns false when the folder already exists, which is ignored.
        dir.mkdirs();
        return dir;
    }
}
