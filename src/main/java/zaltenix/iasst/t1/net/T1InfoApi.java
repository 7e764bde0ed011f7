/*
 * Sends info requests built from a configurable base URL, optionally under an extra t1Path
 * segment, through HttpRequests.sendWithSuccessFilter; baseUrl and t1Path must be set before any
 * call.
 */
package zaltenix.iasst.t1.net;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;

public class T1InfoApi {
    public static String baseUrl = "";
    public static String t1Path = "";

    /**
     * With baseUrl "base" and t1Path "t1", passing true gives "base/t1"; an empty t1Path or
     * passing false gives just "base".
     */
    private static String buildPath(Boolean hasT1Path) {
        if (hasT1Path && t1Path.length() > 0)
            return baseUrl + "/" + t1Path;

        return baseUrl;
    }

    private static Cancelable sendRequest(Boolean hasT1Path, String url, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        return HttpRequests.sendWithSuccessFilter(buildPath(hasT1Path) + url, onSuccess, onFailure, callbackScheduler);
    }

    public static void getVersion(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/index/t1yunversion";
        url += "?" + params.toString();
        // The version check goes to the bare base URL, while getT1Info below uses the t1Path
        // prefix.
        sendRequest(false, url, onSuccess, onFailure, callbackScheduler);
    }

    public static void getT1Info(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/t1/t1info";
        url += "?" + params.toString();
        sendRequest(true, url, onSuccess, onFailure, callbackScheduler);
    }
}
