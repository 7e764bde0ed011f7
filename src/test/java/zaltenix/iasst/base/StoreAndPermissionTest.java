package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.device.CameraHelper;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.T1Host;

/** The local key-value store, a permission answered on a screen, and a picked photo as Base64. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndPermissionTest {
    final List<String> calls = new ArrayList<>();
    NoNetworkView screen;

    TaskScheduler record(final String name) {
        return new TaskScheduler() {
            @Override
            public void onTick() {
                calls.add(name);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        T1Host.start(TestSupport.server());
        screen = ScreenTest.open(NoNetworkView.class);
    }

    @Test
    public void storePutsGetsAndDeletes() {
        LocalDataStore.put("t1url", "http://a");
        LocalDataStore.put("t1url", "http://b");
        LocalDataStore.put("t1user", "zhangsan");
        LocalDataStore.put("ide_indexMID", "P1");
        assertEquals("http://b", LocalDataStore.get("t1url"));

        LocalDataStore.deleteByPrefix("t1");
        LocalDataStore.put("ide_indexMID", "");
        assertNull(LocalDataStore.get("t1url"));
        assertNull(LocalDataStore.get("t1user"));
        assertNull(LocalDataStore.get("ide_indexMID"));
    }

    @Test
    public void permissionAnswersReachTheirCallbacks() {
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("camera granted"), record("camera denied"));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        NoNetworkView next = ScreenTest.open(NoNetworkView.class);
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("camera granted"), record("camera denied"));
        asked = shadowOf(next).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        next.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // once granted, a request goes on at once
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("granted at once"), record("denied"));

        assertEquals("[camera denied, camera granted, granted at once]", calls.toString());
    }

    @Test
    public void pickedPhotoComesBackAsBase64() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.BLUE, Color.BLUE, Color.RED, Color.BLUE}, 3, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<CameraHelper.PhotoResult> photos = new ArrayList<>();
        CameraHelper.pickPhoto(new Callback2<CameraHelper.PhotoResult>() {
            @Override
            public void onResult(CameraHelper.PhotoResult photo) {
                photos.add(photo);
            }
        }, record("cancel"), record("fail"), 1, "", CameraHelper.WatermarkPosition.None);

        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        byte[] data = Base64.decode(photos.get(0).encodedData, Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(3, photo.getWidth());
        assertEquals(Color.BLUE, photo.getPixel(2, 1));
        assertEquals(png.getPath(), photos.get(0).filePath);
        assertEquals("[]", calls.toString());
    }
}
