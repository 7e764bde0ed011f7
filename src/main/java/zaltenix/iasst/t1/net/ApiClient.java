/*
 * Builds URLs for the server endpoints and sends them through HttpRequests, adding the session
 * token and intercepting expired-token responses. Four core senders do the work. The two URL
 * senders append "&token=" to a query string that the caller has already started, and the two
 * params senders put the token into the RequestParams. Their wrappers treat errorCode "1000" as an
 * expired token and pass it to handleTokenExpired instead of the caller. The static reauthPending
 * flag limits re-login to once per ten seconds. Endpoint methods only choose a path and a sender.
 * baseUrl and token are read at each call.
 */
package zaltenix.iasst.t1.net;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.presenter.consumer.LoginPresenter;

public class ApiClient {

    /**
     * baseUrl prefixes every URL built here and token is attached to most requests; both are read
     * when each URL is built, so a change affects only later requests.
     */
    public static String baseUrl = "", pageSize="20", token;//服务器

    public static int timeoutMillis = 5000;

    /**
     * Path prefixes for the two endpoint groups; the /api and /apiWF paths below are written out
     * in full instead.
     */
    static String asstPath ="/apiAsst", dataPath="/apiData";

    /**
     * The url must already contain a query string, because the token is joined with "&"; e.g.
     * "/x?id=5" becomes baseUrl + "/x?id=5&token=" + token. Only a failed response with errorCode
     * "1000" is intercepted. Every other response, including other failures, reaches success, and
     * error goes to HttpRequests.send unchanged.
     */
    public static Cancelable getWithToken(String url, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler taskScheduler) {
        return HttpRequests.send(baseUrl + url + "&token=" + token, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                // A response flagged as successful is passed on even if it carries code "1000"; a
                // "1000" failure never reaches either caller callback.
                if (!r.success && r.errorCode.equals("1000")) {
                    handleTokenExpired(r.tag);
                } else {
                    if (success != null)
                        success.onResult(r);
                }
            }
        }, error, taskScheduler);
    }

    /**
     * The request goes through sendWithSuccessFilter, and so through HttpHelper.get3. success
     * receives only responses whose success flag is true, and this wrapper receives the rest. As
     * in getWithToken, the url must already contain "?".
     */
    public static Cancelable postWithToken(String url, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler taskScheduler) {
        return HttpRequests.sendWithSuccessFilter(baseUrl + url + "&token=" + token, success, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                // No success check is needed here, because this wrapper is the error target of the
                // filter and also the error callback given to get3. A "1000" code starts re-login
                // and is swallowed; any other failure goes to the caller's error, if one was
                // given.
                if (r.errorCode.equals("1000")) {
                    handleTokenExpired(r.tag);
                } else {
                    if (error != null) {
                        error.onResult(r);
                    }
                }
            }

            // The wrapper stands in for the caller's error callback, so ticks are forwarded to it
            // explicitly; otherwise they would stop at the wrapper.
            @Override
            public void onTick() {
                if (error != null) {
                    error.onTick();
                }
            }
        }, taskScheduler);
    }

    /**
     * The token goes into params rather than into the URL, so the caller's RequestParams object is
     * modified. The request is sent by sendWithParams, which uses HttpHelper.post3. As in
     * getWithToken, only a failed "1000" response is held back from success.
     */
    public static Cancelable getWithTokenParams(String url, RequestParams params, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String requestUrl = baseUrl + url;
        params.put("token", token);
        return HttpRequests.sendWithParams(requestUrl, params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                if (!r.success && r.errorCode.equals("1000")) {
                    handleTokenExpired(r.tag);
                } else {
                    if (success != null) {
                        success.onResult(r);
                    }
                }
            }
        }, error, taskScheduler);
    }

    /**
     * Combines the params token of getWithTokenParams with the filtering of postWithToken. success
     * sees only successful responses, error sees the other failures, and "1000" failures trigger
     * re-login instead.
     */
    public static Cancelable postWithTokenParams(String url, RequestParams params, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String requestUrl = baseUrl + url;
        params.put("token", token);
        return HttpRequests.sendWithParamsAndSuccessFilter(requestUrl, params, success, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                if (r.errorCode.equals("1000")) {
                    handleTokenExpired(r.tag);
                } else {
                    if (error != null) {
                        error.onResult(r);
                    }
                }
            }

            // Ticks are forwarded for the same reason as in postWithToken.
            @Override
            public void onTick() {
                if (error != null) {
                    error.onTick();
                }
            }
        }, taskScheduler);
    }

    /**
     * Shared by all four senders. While it is true, further expired-token responses are dropped
     * with no toast, no re-login and no callback.
     */
    private static boolean reauthPending = false;
    private static void handleTokenExpired(String tag) {
        // Only the first expiry in a window acts. It shows the response tag as a toast, then
        // restarts login through LoginPresenter if that instance exists. Otherwise it uses
        // T1LoginController, and if neither exists it only shows the toast.
        if (!reauthPending) {
            reauthPending = true;
            ToastUtil.showToast(tag);
            if (LoginPresenter.instance != null) {
                LoginPresenter.instance.startSession();
            } else if (T1LoginController.instance != null) {
                T1LoginController.instance.reloadAccount();
            }
            // A new Timer clears the flag 10000 ms later on its own thread; e.g. expiries at 0 s
            // and 4 s cause one re-login, and another at 11 s causes a second.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    reauthPending = false;
                }
            }, 10000);
        }
    }

    public static void fetchToken(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // No token is attached, since this call obtains one. The serialized params form the query,
        // e.g. baseUrl B gives "B/api/getToken?" followed by the params. Responses are split only
        // by their success flag.
        String url = String.format("%s/api/getToken?%s", baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, error, taskScheduler);
    }

    public static void checkToken(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Same pattern as fetchToken: no token and no expiry interception.
        String url = String.format("%s/api/checkToken?%s", baseUrl, params.toString());
        HttpRequests.sendWithSuccessFilter(url, success, error, taskScheduler);
    }

    public static void fetchDelayTime(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // The trailing "?" gives postWithToken a query to extend, so the final URL ends
        // "/api/getDelayTime?&token=" plus the token.
        postWithToken("/api/getDelayTime?", success, error, taskScheduler);
    }

    public static void fetchAdvert(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Advert params are serialized into the URL ahead of the appended token.
        postWithToken("/api/getAdvert?" + params.toString(), success, error, taskScheduler);
    }

    public static void fetchAppParameter(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        postWithToken("/api/getAppParameter?", success, error, taskScheduler);
    }

    public static void fetchVersion(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Sent with no token and no "1000" interception; only the success flag decides which
        // callback runs.
        String url = baseUrl + "/api/getVersion";
        HttpRequests.sendWithSuccessFilter(url, success, error, taskScheduler);
    }

    public static String getImageUrl(String id) {
        // The token is copied into the returned string at call time, so a URL built before the
        // token changes keeps the old token; getThumbnailUrl behaves the same.
        return baseUrl + "/api/getImage?token=" + token + "&id=" + id;
    }

    public static String getThumbnailUrl(String id) {
        return baseUrl + "/api/getThumbnail?token=" + token + "&id=" + id;
    }

    public static void checkPassword(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Password params travel in the URL query, with the token appended after them;
        // changePassword does the same.
        ApiClient.postWithToken(asstPath+"/checkPassWord?" + params.toString(), success, error, taskScheduler);
    }

    public static void changePassword(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithToken(asstPath+"/changePassWord?" + params.toString(), success, error, taskScheduler);
    }

    public static Cancelable getTemplate(String type, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // type is inserted into the query as given, and the Cancelable is returned so the caller
        // can stop the template request.
        return ApiClient.postWithToken(asstPath+"/getTemplate?itemType=" + type, success, error, taskScheduler);
    }

    public static void queryByFilter(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(asstPath+"/queryByFilter", params, success, error, taskScheduler);
    }

    public static void getRichTextHtml(String id, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithToken(asstPath+"/GetRichTextHtml?id=" + id, success, error, taskScheduler);
    }

    public static void getApprove(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(asstPath+"/getApprove", params, success, error, taskScheduler);
    }

    public static void openDialog(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(asstPath+"/openDialog", params, success, error, taskScheduler);
    }

    public static void openDialogAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(asstPath+"/openDialogAction", params, success, error, taskScheduler);
    }

    public static Cancelable getUserPermission(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Returns the Cancelable; the trailing "?" lets "&token=" start the query.
        return ApiClient.postWithToken(dataPath+"/getUserPermission?", success, error, taskScheduler);
    }

    public static void getCreate(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/getCreate", params, success, error, taskScheduler);
    }

    public static void getShow(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String apiVersion = dataPath+"/getShow";
        // ver=v2 is added to the caller's params before sending, so the same params object carries
        // it afterwards; getUpdate does the same.
        params.put("ver", "v2");
        postWithTokenParams(apiVersion, params, success, error, taskScheduler);
    }

    public static void getUpdate(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String apiVersion = dataPath+"/getUpdate";
        params.put("ver", "v2");
        postWithTokenParams(apiVersion, params, success, error, taskScheduler);
    }

    public static void getScanCreate(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/getSacnCreate", params, success, error, taskScheduler);
    }

    public static void getEntryCreate(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/getEntryCreate", params, success, error, taskScheduler);
    }

    public static void create(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/create", params, success, error, taskScheduler);
    }

    public static void update(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/update", params, success, error, taskScheduler);
    }

    public static void billEvent(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/billBASEvent", params, success, error, taskScheduler);
    }

    public static void billDetailEvent(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/billDetailBASEvent", params, success, error, taskScheduler);
    }

    public static void listEvent(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Unlike most data endpoints, these params go into the URL and through postWithToken
        // rather than the params sender.
        postWithToken(dataPath+"/listBASEvent?" + params.toString(), success, error, taskScheduler);
    }

    public static void listDialog(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/listDialog", params, success, error, taskScheduler);
    }

    public static void listDialogAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/listDialogAction", params, success, error, taskScheduler);
    }

    public static void billDialog(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/billDialog", params, success, error, taskScheduler);
    }

    public static void billDialogAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/billDialogAction", params, success, error, taskScheduler);
    }

    public static void linkDialog(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/FLinkDialog", params, success, error, taskScheduler);
    }

    public static void linkAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/FLinkAction", params, success, error, taskScheduler);
    }

    public static Cancelable queryPage(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // The Cancelable is returned so a page query can be abandoned; queryLookupPage does the
        // same.
        return ApiClient.postWithTokenParams(dataPath+"/queryPage", params, success, error, taskScheduler);
    }

    public static void delete(final RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/delete", params, success, error, taskScheduler);
    }

    public static void getData(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/getData", params, success, error, taskScheduler);
    }

    public static Cancelable queryLookupPage(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        return ApiClient.postWithTokenParams(dataPath+"/queryLookupPage", params, success, error, taskScheduler);
    }

    // the error callback also serves as the task scheduler here
    public static void getSanConfig(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error) {
        // This compiles only because Callback2 is a subtype of TaskScheduler.
        ApiClient.postWithTokenParams(dataPath+"/getSanConfig", params, success, error, error);
    }

    public static void query(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        postWithTokenParams(dataPath+"/query", params, success, error, taskScheduler);
    }

    public static void getVerifyData(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithToken(dataPath+"/getVerifyData?" + params.toString(), success, error, taskScheduler);
    }

    public static void luAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/luAction", params, success, error, taskScheduler);
    }

    public static void afterPageLoad(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        postWithTokenParams(dataPath+"/AfterPageLoad", params, success, error, taskScheduler);
    }

    public static void uploadFieldImage(RequestParams params, Callback2<T1Response> completion, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String apiVersion = dataPath+"/uploadFieldImage";
        params.put("token",token);
        // The token is also added inside postWithTokenParams under the same key; deleteFieldImage
        // follows the same sequence.
        postWithTokenParams(apiVersion, params, completion, error, taskScheduler);
    }

    public static void deleteFieldImage(RequestParams params, Callback2<T1Response> completion, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        String apiVersion = dataPath+"/deleteFieldImage";
        params.put("token",token);
        postWithTokenParams(apiVersion, params, completion, error, taskScheduler);
    }

    public static void luScanAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/luScanAction", params, success, error, taskScheduler);
    }

    public static void menuDialog(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/menuDialog", params, success, error, taskScheduler);
    }

    public static void menuDialogAction(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.getWithTokenParams(dataPath+"/menuDialogAction", params, success, error, taskScheduler);
    }

    public static void getRelation(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/getRelation", params, success, error, taskScheduler);
    }

    public static void getRelationView(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/getRelationView", params, success, error, taskScheduler);
    }

    public static void checkBillPassword(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/checkBillPassword", params, success, error, taskScheduler);
    }

    public static void checkVerCode(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/checkVerCode", params, success, error, taskScheduler);
    }

    public static void sendVerCode(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithTokenParams(dataPath+"/sendVerCode", params, success, error, taskScheduler);
    }

    public static void multiSubmit(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Workflow endpoints use the /apiWF path rather than either prefix; params are serialized
        // into the URL, as in multiUnCheck.
        ApiClient.postWithToken("/apiWF/multiSubmit?" + params.toString(), success, error, taskScheduler);
    }

    public static void multiUnCheck(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithToken("/apiWF/multiUnCheck?" + params.toString(), success, error, taskScheduler);
    }

    public static void getBusinessOrg(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithToken(dataPath+"/getBusinessOrg?", success, error, taskScheduler);
    }

    public static void changeBusinessOrg(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // Params go into the URL here, while getBusinessOrg sends none and ends its path with "?"
        // so the token can be appended.
        ApiClient.postWithToken(dataPath+"/changeBusinessOrg?" + params.toString(), success, error, taskScheduler);
    }
}
