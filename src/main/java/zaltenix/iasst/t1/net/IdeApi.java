/*
 * Calls the server's /apiIDE endpoints through ApiClient.postWithToken, so each request carries
 * the session token and goes through the shared expired-token handling.
 */
package zaltenix.iasst.t1.net;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

public class IdeApi {

    public static void getSite(Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        ApiClient.postWithToken("/apiIDE/getSite?", success, error, taskScheduler);
    }

    public static void getCompilePages(String baseVersion, String businessVersion, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // A null version is sent as an empty value rather than the text "null". For example,
        // baseVersion null and businessVersion "7" give "baseversion=&bussinessversion=7", after
        // which postWithToken appends "&token=". appid is always sent empty.
        ApiClient.postWithToken("/apiIDE/getCompilePages?appid=&type=android&baseversion=" + (baseVersion == null ? "" : baseVersion) + "&bussinessversion=" + (businessVersion == null ? "" : businessVersion), success, error, taskScheduler);
    }

    public static void getAppLanguage(String languageVersion, String languageId, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler taskScheduler) {
        // The same null-to-empty rule applies to the language timestamp and the language id.
        ApiClient.postWithToken("/apiIDE/getAppLanguage?appId=&timestamp=" + (languageVersion == null ? "" : languageVersion) + "&language=" + (languageId == null ? "" : languageId), success, error, taskScheduler);
    }
}
