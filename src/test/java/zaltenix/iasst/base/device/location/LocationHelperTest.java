/*
 * Checks that locating fails when fine-location permission is held but both the GPS and the
 * network providers are off. The failure callback passed to LocationHelper.locate must have run by
 * the time locate returns.
 */
package zaltenix.iasst.base.device.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    @Test
    public void failsWithNoProviderEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards, since captured locals must be effectively final.
        final boolean[] failed = {false};

        LocationHelper.locate(false, new Callback2<LocationInfo>(), new TaskScheduler() {
            @Override
            public void onTick() {
                failed[0] = true;
            }
        });

        // Asserted right after locate returns, so the test expects the failure callback to run
        // within the call itself.
        assertTrue(failed[0]);
    }
}
