/*
 * Runs one barcode scan as a short-lived activity. onCreate launches the picture request once.
 * onActivityResult closes the activity, decodes the returned image with ZXing and reports through
 * the static callbacks. Because they are static, the caller sets them with setCallbacks before
 * starting the activity, and they stay set for later scans until replaced.
 */
package zaltenix.iasst.base.device.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

/**
 * Asks the platform camera (or, with no camera app, the gallery) for a picture and decodes the
 * barcode in it. The text goes to the result callback; backing out calls cancel, a picture with no
 * readable code calls fail.
 */
public class CaptureActivity extends Activity {
    /**
     * Sent with the picture request; onActivityResult does not check it, as this activity starts
     * no other request.
     */
    static final int PICTURE_REQUEST_CODE = 1;
    static Callback2<String> resultCallback;
    static TaskScheduler cancelCallback;
    static TaskScheduler failCallback;

    public static void setCallbacks(Callback2<String> resultCallback, TaskScheduler cancelCallback, TaskScheduler failCallback) {
        CaptureActivity.resultCallback = resultCallback;
        CaptureActivity.cancelCallback = cancelCallback;
        CaptureActivity.failCallback = failCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, for example after rotation, skips the launch, so the request
        // already in flight is not sent twice.
        if (savedInstanceState != null) return;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No activity answers the camera intent, so the picker over the shared image store is used
        // instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, PICTURE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing first closes this screen whatever the outcome; the callbacks below still run,
        // since finish only schedules the close.
        finish();
        if (resultCode != RESULT_OK || data == null) {
            if (cancelCallback != null) cancelCallback.onTick();
            return;
        }
        try {
            // A picked image comes back as a content uri and is read at full size; the camera
            // intent, given no output uri, returns a small bitmap in the "data" extra instead.
            Bitmap bitmap = data.getData() != null
                    ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
                    : (Bitmap) data.getParcelableExtra("data");
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One packed colour int per pixel, row by row, which RGBLuminanceSource turns into
            // grey levels for the binarizer.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            if (resultCallback != null) resultCallback.onResult(text);
        } catch (Exception e) {
            e.printStackTrace();
            if (failCallback != null) failCallback.onTick();
        }
    }
}
