/*
 * A sign-in location parsed from JSON, with a name and a takePhoto flag on top of LinkItem's title
 * and url, that can post a sign-in to its own url. submitSign sends coordinates, a device code and
 * an optional image string, then maps every outcome to two TaskScheduler callbacks. A response
 * counts as success; an error response, an error without a response, or a timeout counts as
 * failure. fetchSignData is a static helper that reads the "data" string from the server-time
 * endpoint and reports failure the same way, including when that field is missing.
 */
package zaltenix.iasst.t1.model.items;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class SignLocation extends LinkItem {
    public String name;
    public Boolean takePhoto;

    /**
     * name and takePhoto are required. getBoolean also accepts the strings "true" and "false" and
     * throws JSONException for anything else.
     */
    public SignLocation(JSONObject json) throws JSONException {
        super(json);

        name = json.getString("name");
        takePhoto = json.getBoolean("takePhoto");
    }

    /**
     * success and failure are called without null checks, so both must be non-null.
     */
    public void submitSign(String longitude, String latitude, String deviceCode,
                           String imageStr, final TaskScheduler success, final TaskScheduler failure) {
        RequestParams params = new RequestParams();
        params.put("jd", longitude);
        params.put("wd", latitude);
        params.put("dz", deviceCode);
        // The image goes out only when it has content; null and an empty string both omit the
        // imageStr parameter.
        if (imageStr != null && imageStr.length() > 0) {
            params.put("imageStr", imageStr);
        }
        // Posts to this location's url taken from the list JSON, not to a fixed endpoint.
        T1ItemsApi.sendRequest(url, params, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        success.onTick();
                    }
                }, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        failure.onTick();
                    }

                    @Override
                    public void onTick() {
                        failure.onTick();
                    }
                },
                new TaskScheduler() {
                    @Override
                    public void onTick() {
                        failure.onTick();
                    }
                });
    }

    /**
     * callback and failure must be non-null; the "data" string is passed on unparsed.
     */
    public static void fetchSignData(final Callback2<String> callback, final TaskScheduler failure) {

        T1ItemsApi.getServersTime(new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        try {
                            String s = data.json.getString("data");
                            callback.onResult(s);
                        } catch (JSONException e) {
                            failure.onTick();
                        }
                    }
                }, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        failure.onTick();
                    }

                    @Override
                    public void onTick() {
                        failure.onTick();
                    }
                },
                new TaskScheduler() {
                    @Override
                    public void onTick() {
                        failure.onTick();
                    }
                });
    }
}
