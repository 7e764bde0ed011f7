/*
 * Builds request URLs for the item, message and workflow endpoints and sends them through
 * ApiClient.postWithToken, so each call carries the stored token and reports through the given
 * success and failure callbacks. Most methods append the caller's RequestParams to the URL as a
 * query string and return the Cancelable from ApiClient; getItems returns nothing. Only
 * sendRequest hands its params to ApiClient separately.
 */
package zaltenix.iasst.t1.net;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;

public class T1ItemsApi {
    /**
     * Page size added to every getAllMessages request, put into RequestParams as a string.
     */
    public static String pageSize = "10";

    public static void getItems(String timestamp, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        RequestParams params = new RequestParams();
        // An empty timestamp sends no timeStamp parameter, so the URL ends in a bare "?"; the
        // repository relies on this for its first, uncached load.
        if (timestamp.length() > 0)
            params.put("timeStamp", timestamp);

        String url = "/api/getItems?" + params.toString();
        // The Cancelable from postWithToken is dropped here, so a caller of getItems cannot cancel
        // the request.
        ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getSignItems(Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        // Endpoints that take no parameters still end in "?", matching the shape of the
        // parameterised URLs.
        String url = "/api/getSignItems?";
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getScanItems(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        // This method and the message methods below take their filters only from params, whose
        // toString gives the encoded query.
        String url = "/api/getScanItems?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getServersTime(Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/api/getServersTime?";
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getReportItems(Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/api/getReportItems?";
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getPushInfo(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/api/GetPushInfo?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable queryMessages(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/apiMsg/query?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getMessage(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/apiMsg/get?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getAllMessages(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        // This writes pageSize into the caller's RequestParams object, so the same params still
        // carry it if they are reused later.
        params.put("pageSize", pageSize);
        String url = "/apiWF/GetAllMessage?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getWorkflowMessage(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/apiWF/GetMessage?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getSettledMessages(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/apiWF/GetSettledMessage?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable getItemTypeList(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure) {
        String url = "/apiWF/getItemTypeList?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, onFailure);
    }

    /**
     * 审批
     */
    public static Cancelable approve(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        // Approve and reject differ only in their endpoint; both send the caller's params as the
        // query string.
        String url = "/apiWF/approve?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    /**
     * 驳回
     */
    public static Cancelable reject(RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        String url = "/apiWF/reject?" + params.toString();
        return ApiClient.postWithToken(url, onSuccess, onFailure, callbackScheduler);
    }

    public static Cancelable sendRequest(String url, RequestParams params, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler callbackScheduler) {
        // Takes a full endpoint path from the caller and passes params to
        // ApiClient.postWithTokenParams instead of encoding them into the URL here.
        return ApiClient.postWithTokenParams(url, params, onSuccess, onFailure, callbackScheduler);
    }
}
