/*
 * Sends the consumer account requests to /apiConsumer endpoints: token, registration, security
 * codes and password reset. Each method serializes its params into the URL query and sends it
 * through HttpRequests.sendWithSuccessFilter, which uses get3. No session token is attached and
 * there is no expired-token interception. Responses whose success flag is false go to the second
 * callback.
 */
package zaltenix.iasst.t1.net;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

/**
 * 用户认证相关的api
 */
public class UserApi {

    //获取token
    public static void getToken(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // ApiClient.baseUrl is read at call time, so it must be set first; the token in the
        // response is left to the success callback.
        String url = String.format("%s/apiConsumer/getToken?%s", ApiClient.baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, error, taskScheduler);

    }

    //注册用户
    public static void register(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Registration details travel in the URL query string, not in a request body.
        String url = String.format("%s/apiConsumer/register?%s", ApiClient.baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, error, taskScheduler);
    }

    //获取验证码
    public static void sendSecurityCode(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> failed, TaskScheduler taskScheduler) {
        // The failed callback receives both transport failures and responses flagged unsuccessful.
        String url = String.format("%s/apiConsumer/sendSecurityCode?%s", ApiClient.baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, failed, taskScheduler);
    }

    //验证验证码
    public static void validateSecurityCode(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> failed, TaskScheduler taskScheduler) {
        String url = String.format("%s/apiConsumer/valiSecurityCode?%s", ApiClient.baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, failed, taskScheduler);
    }

    public static void resetPassword(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> failed, TaskScheduler taskScheduler) {
        // Same pattern as the other methods, with the reset params serialized into the query.
        String url = String.format("%s/apiConsumer/resetPassword?%s", ApiClient.baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, failed, taskScheduler);
    }

}
