/*
 * Checks two static services under Robolectric: the local key-value store and the permission
 * manager. The store test covers an overwrite, deletion by key prefix and a put of an empty
 * string. The permission test answers each request through a screen's onRequestPermissionsResult.
 * setUp starts the test as host and opens a NoNetworkView before every test, and that screen's
 * shadow is where a request is read back from. Every callback comes from record, which appends its
 * label to calls, so the final assertion checks both which callbacks ran and in what order.
 */
package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;

/** The local key-value store, and a permission answered on a screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndPermissionTest {
    /**
     * Labels of the callbacks that fired, in firing order; a callback that never runs leaves no
     * entry.
     */
    final List<String> calls = new ArrayList<>();
    NoNetworkView screen;

    /**
     * Used for both the granted and the denied callback of a request, so the log shows which
     * branch ran.
     */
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
        TestSupport.startAsHost();
        // The screen whose shadow the permission test reads the last requested permission from.
        screen = TestSupport.open(NoNetworkView.class);
    }

    @Test
    public void storePutsGetsAndDeletes() {
        LocalDataStore.put("t1url", "http://a");
        LocalDataStore.put("t1url", "http://b");
        LocalDataStore.put("t1user", "zhangsan");
        LocalDataStore.put("ide_indexMID", "P1");
        assertEquals("http://b", LocalDataStore.get("t1url"));

        // The test expects every key starting with "t1" (t1url and t1user) to go, while
        // ide_indexMID is left for the next line.
        LocalDataStore.deleteByPrefix("t1");
        // The test expects a put of an empty string to make get return null, as a deleted key
        // does.
        LocalDataStore.put("ide_indexMID", "");
        assertNull(LocalDataStore.get("t1url"));
        assertNull(LocalDataStore.get("t1user"));
        assertNull(LocalDataStore.get("ide_indexMID"));
    }

    @Test
    public void permissionAnswersReachTheirCallbacks() {
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("camera granted"), record("camera denied"));
        // Answering with the recorded request code and permissions lets the manager match the
        // answer to this request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // A denial: the first request's denied callback records "camera denied".
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        NoNetworkView next = TestSupport.open(NoNetworkView.class);
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("camera granted"), record("camera denied"));
        asked = shadowOf(next).getLastRequestedPermission();
        // The camera permission is granted on the application shadow as well as in the answer, so
        // later permission checks see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        next.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // once granted, a request goes on at once
        PermissionManager.requestPermission(Manifest.permission.CAMERA, 4, record("granted at once"), record("denied"));

        // First the denial, then the grant from the second request, then the third request running
        // its granted callback with no answer sent at all.
        assertEquals("[camera denied, camera granted, granted at once]", calls.toString());
    }
}
