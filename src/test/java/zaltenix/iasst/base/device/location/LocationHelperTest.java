package zaltenix.iasst.base.device.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    Application app;
    LocationManager manager;
    LocationInfo found;
    boolean failed;

    Callback2<LocationInfo> result = new Callback2<LocationInfo>() {
        @Override
        public void onResult(LocationInfo info) {
            found = info;
        }
    };
    TaskScheduler fail = new TaskScheduler() {
        @Override
        public void onTick() {
            failed = true;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    static Address address(String line, String name) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setFeatureName(name);
        return a;
    }

    @Test
    public void locatesWithAddressAndNearbyPlaces() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LocationHelper.geocoder = new Geocoder(app);
        shadowOf(LocationHelper.geocoder).setFromLocation(Arrays.asList(
                address("上海市黄浦区人民大道200号", "人民广场"), address("上海市黄浦区南京东路1号", "南京东路")));

        LocationHelper.locate(true, result, fail);
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("上海市黄浦区人民大道200号", found.address);
        assertEquals("人民广场", found.title);
        assertEquals(31.23, found.latitude, 1e-9);
        assertEquals(1, found.children.size());
        assertEquals("南京东路", found.children.get(0).title);
    }

    @Test
    public void failsWithNoProviderEnabled() {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        LocationHelper.locate(false, result, fail);

        assertTrue(failed);
    }
}
