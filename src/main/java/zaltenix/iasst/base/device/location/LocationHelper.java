/*
 * Finds the device's position and turns it into a LocationInfo with an address. locate asks for
 * the fine-location permission. It then takes a cached fix from the first enabled provider that
 * has one, or else requests a single fresh fix. Either way the Location goes to resolve, which
 * runs the Geocoder lookup on its own thread and posts the result back to the main thread. toInfo
 * maps each Geocoder Address to a LocationInfo, and every lookup shares the one static Geocoder.
 */
package zaltenix.iasst.base.device.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

/**
 * The device position from the GPS or network provider, with its address from Geocoder.
 */
public class LocationHelper {
    /**
     * Made on first use and kept.
     */
    public static Geocoder geocoder;

    /**
     * Uses the last known position, else asks for one update. With withNearby, the further places
     * Geocoder returns go in children. A denied permission or no enabled provider calls fail.
     */
    public static void locate(final boolean withNearby, final Callback2<LocationInfo> callback, final TaskScheduler fail) {
        // The task passed here runs once the permission is granted; fail is also handed on as the
        // denial path, so it can be reached for a refused permission as well as for a device with
        // no enabled provider below.
        PermissionManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PermissionManager.THIRD_REQUEST_CODE, new TaskScheduler() {
            @Override
            public void onTick() {
                LocationManager manager = (LocationManager) AppContext.context.getSystemService(Context.LOCATION_SERVICE);
                String provider = null;
                // GPS is tried before the network provider. Example: if GPS is enabled with no
                // last fix and the network has one, the network fix is used at once. If both are
                // enabled and neither holds a fix, the single update is asked of GPS.
                for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (!manager.isProviderEnabled(name)) continue;
                    Location last = manager.getLastKnownLocation(name);
                    if (last != null) {
                        resolve(last, withNearby, callback);
                        return;
                    }
                    // Only the first enabled provider is remembered, and a fresh update is
                    // requested from that one.
                    if (provider == null) provider = name;
                }
                // Reached only when no provider is enabled; no update is requested and the result
                // callback is never called.
                if (provider == null) {
                    if (fail != null) fail.onTick();
                    return;
                }
                // The listener is tied to the main looper, so onLocationChanged arrives on the
                // main thread; the other listener methods stay empty because only the first fix is
                // needed.
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        resolve(location, withNearby, callback);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        }, fail);
    }

    /**
     * Geocoder may block, so it runs on a worker thread; the callback runs on the main thread. With
     * no address found the position is still reported, with an empty address.
     */
    static void resolve(final Location location, final boolean withNearby, final Callback2<LocationInfo> callback) {
        // Created before the thread starts so the worker can post the result back to the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Created lazily, then shared through the static field by all later lookups.
        if (geocoder == null) geocoder = new Geocoder(AppContext.context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LocationInfo info = new LocationInfo();
                info.latitude = location.getLatitude();
                info.longitude = location.getLongitude();
                try {
                    // Asks for up to 10 addresses when nearby places are wanted, else just 1, so
                    // without withNearby children stays empty.
                    List<Address> addresses = geocoder.getFromLocation(
                            info.latitude, info.longitude, withNearby ? 10 : 1);
                    for (int i = 0; addresses != null && i < addresses.size(); i++) {
                        LocationInfo place = toInfo(addresses.get(i), location);
                        // Index 0 describes the located point itself and fills title and address;
                        // each later address becomes a child. Example: 4 results give the title
                        // and address from the first, plus 3 children.
                        if (i > 0) {
                            info.children.add(place);
                        } else {
                            info.title = place.title;
                            info.address = place.address;
                        }
                    }
                } catch (IOException e) {
                    // A failed lookup is only logged; info keeps its coordinates and whatever
                    // fields were filled before the failure, and is still posted below.
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(info);
                    }
                });
            }
        }).start();
    }

    /**
     * A place takes its own coordinates when Geocoder gives them, else the located ones.
     */
    static LocationInfo toInfo(Address address, Location location) {
        LocationInfo info = new LocationInfo();
        // Each coordinate falls back on its own, so an address with only a latitude keeps the
        // located longitude.
        info.latitude = address.hasLatitude() ? address.getLatitude() : location.getLatitude();
        info.longitude = address.hasLongitude() ? address.getLongitude() : location.getLongitude();
        // getMaxAddressLineIndex is -1 for an address with no lines, which leaves the address
        // empty instead of reading a line that does not exist.
        info.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        // With no feature name, the title repeats the first address line.
        info.title = address.getFeatureName() != null ? address.getFeatureName() : info.address;
        return info;
    }
}
