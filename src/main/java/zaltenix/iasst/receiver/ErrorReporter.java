/*
 * Sends error reports to a log server. reportLog packs the caller's title, message and position
 * into one JSON object, together with the API base URL, network state, device model, brand, SDK
 * level, package name and client version. It posts that object as form data to logServer plus
 * /log/add. getNetworkType supplies a network label from the system ConnectivityManager. Both
 * methods read the static AppContext.context, so it must be set before a report is made.
 */
package zaltenix.iasst.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.t1.net.ApiClient;

public class ErrorReporter{
    /** Log server of the error reports; the start or a test may point it elsewhere. */
    public static String logServer = "http://api.logs.example";

    public static void reportLog(String title, String message, String position) {
        JSONObject jData = new JSONObject();
        try {
            jData.put("title", title);
            jData.put("message", message);
            jData.put("position", position);
            jData.put("t1server", ApiClient.baseUrl);
            jData.put("network", getNetworkType());
            jData.put("model", Build.MODEL);
            jData.put("brand", Build.BRAND);
            jData.put("sdk", Build.VERSION.SDK_INT);
            jData.put("appID", AppContext.context.getApplicationContext().getPackageName());
            // Name and code are joined with no separator, e.g. name 1.2 and code 15 give 1.215.
            jData.put("clientversion", AppContext.getVersionName() + AppContext.getVersionCode());
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still sent.
            e.printStackTrace();
        }

        RequestParams param = new RequestParams();
        param.put("type", "54000");
        // Each backslash in the JSON text is doubled, e.g. an escaped quote written as \" goes out
        // as \\".
        param.put("data", jData.toString().replace("\\","\\\\"));
        HttpHelper.post3(logServer + "/log/add", param, null, null, null, new ResponseData());
    }

    private static String getNetworkType() {
        String strNetworkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts the same as a disconnected one and gets the no-connection
        // label.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                strNetworkType = "2G/3G/4G网络";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI网络";
            } else {
                strNetworkType = "未知类型网络";
            }
        } else {
            strNetworkType = "无网络连接";
        }
        return strNetworkType;
    }
}
