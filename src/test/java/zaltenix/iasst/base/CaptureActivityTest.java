/*
 * Drives the QR scanner screen through each way a scan can end. The screen asks the camera for a
 * picture, and the test hands one back as the result. A picture with a code passes the decoded
 * text to the success callback. A cancelled capture calls the cancel callback, and a picture with
 * no code calls the fail callback. The calls are recorded in order.
 */
package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.device.zxing.activity.CaptureActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Each callback appends here, and both scans of the second test share this list, so its order
     * shows which outcome each scan gave.
     */
    final List<String> calls = new ArrayList<>();

    /** Starts CaptureActivity and hands it the picture (null: the user backed out) as the camera result. */
    CaptureActivity scan(Bitmap picture) {
        CaptureActivity.setCallbacks(new Callback2<String>() {
            @Override
            public void onResult(String text) {
                calls.add("success " + text);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                calls.add("cancel");
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                calls.add("fail");
            }
        });
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Setting the screen up has already started the camera request; receiveResult answers that
        // intent, so a screen that started no request would fail here.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        if (picture == null) {
            shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        }
        // Each of the three outcomes must finish the screen.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void decodesQrCodeFromCameraPicture() throws Exception {
        // The 240×240 matrix holds the code's modules plus its quiet zone, which the decoder
        // needs.
        BitMatrix matrix = new QRCodeWriter().encode("T1:item:42", BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Row-major index, so y selects the row; BitMatrix.get takes the column first.
                pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);

        scan(picture);

        assertEquals("[success T1:item:42]", calls.toString());
    }

    @Test
    public void backingOutCancelsAndBlankPictureFails() {
        scan(null);
        int[] white = new int[100 * 100];
        java.util.Arrays.fill(white, Color.WHITE);
        // A plain white image holds no code, so decoding it ends in the fail callback rather than
        // success.
        scan(Bitmap.createBitmap(white, 100, 100, Bitmap.Config.ARGB_8888));

        assertEquals("[cancel, fail]", calls.toString());
    }
}
