package zaltenix.iasst.t1.server;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;

/**
 * Replaces the default uncaught exception handler and posts crash details to a log endpoint; it
 * then passes the exception to the handler set before, or ends the process if there was none.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance = new CrashReporter();
    private Thread.UncaughtExceptionHandler previousHandler;
    /** Log server of the crash reports; the start or a test may point it elsewhere. */
    public static String logServer = "http://api.service.example";

    public void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        Log.i("js", "UncaughtExceptionHandler error " + ex.getClass().getName() + " message " + sw.toString());

        JSONObject json = new JSONObject();
        // If any put fails, the fields added before it are still sent.
        try {
            json.put("errorclass", ex.getClass().getName());
            json.put("errormsg", sw.toString());
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("appID", AppContext.context.getApplicationContext().getPackageName());
            String ver = AppContext.getVersionName() + AppContext.getVersionCode();
            json.put("clientversion", ver);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams p = new RequestParams();
        p.put("type", "53000");
        // Backslashes are doubled in the JSON text before sending, so "\n" in the trace arrives as
        // "\\n".
        p.put("data", json.toString().replace("\\", "\\\\"));
        // The post is fired without waiting; it may not finish before the crashing process ends.
        // the async client needs a Looper on the calling thread, which a plain thread lacks
        if (Looper.myLooper() == null) Looper.prepare();
        HttpHelper.post3(logServer + "/log/add", p, null, null, null, new ResponseData());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
