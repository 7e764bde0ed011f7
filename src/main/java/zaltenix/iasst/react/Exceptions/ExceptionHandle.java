/*
 * Native module that JavaScript calls to report fatal and soft errors. Both report paths do the
 * same two steps: post the message, the flattened JS call stack and device and app details to
 * logServer, then open ErrorBox unless one is already showing. The ErrorBox check uses that
 * activity's static flag, so repeated errors in a row produce only one screen while it stays open.
 */
package zaltenix.iasst.react.Exceptions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;

@ReactModule(name = ExceptionHandle.NAME)
public class ExceptionHandle extends ReactContextBaseJavaModule {

    private final ReactApplicationContext mReactApplicationContext;
    /**
     * JavaScript looks this module up under this name.
     */
    protected static final String NAME = "ExceptionHandle";
    /** Host that collects JS error logs; the start or a test may point it elsewhere. */
    public static String logServer = "http://api.vendor.example";
    public ExceptionHandle(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void reportFatalException(String errorMsg, ReadableArray callStack,int status)
    {
        postExceptionMsg(errorMsg,callStack, status);
        startErrorBox(errorMsg);
    }

    /**
     * Handled exactly like a fatal report: same upload, same error screen.
     */
    @ReactMethod
    public void reportSoftException(String errorMsg, ReadableArray callStack,int status) {
        postExceptionMsg(errorMsg, callStack,status);
        startErrorBox(errorMsg);
    }

    private void restartApplication() {

        Intent i = mReactApplicationContext.getPackageManager()
                .getLaunchIntentForPackage( mReactApplicationContext.getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mReactApplicationContext.startActivity(i);
    }

    private void startErrorBox(String msg)
    {
        // Skips opening a second screen while one is open; ErrorBox sets the flag in its onCreate
        // and clears it on each exit.
        if(!ErrorBox.isShowing())
        {
            Intent intent=new Intent(mReactApplicationContext, ErrorBox.class);
            // NEW_TASK is required because the activity is started from the React application
            // context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle=new Bundle();
            // The key must match the one ErrorBox.onCreate reads.
            bundle.putString("title",msg);
            intent.putExtras(bundle);
            mReactApplicationContext.startActivity(intent);
        }
    }
    public void postExceptionMsg(String errorMsg, ReadableArray callStack,int status)
    {

        // Each frame becomes "methodName:line:column" plus CRLF; for example a frame with
        // methodName "render", lineNumber 12 and column 5 adds "render:12:5\r\n". An empty stack
        // gives an empty string, and every frame must carry all three keys.
        String stackErrors = "";
        for (int i = 0; i < callStack.size(); i += 1) {
            ReadableMap frame = callStack.getMap(i);
            String stackFrameLineNumber=String.valueOf(frame.getInt("lineNumber"));
            String stackFrameColumnNumber=String.valueOf(frame.getInt("column"));
            stackErrors += frame.getString("methodName")+":"+stackFrameLineNumber+":"+stackFrameColumnNumber+"\r\n";
        }

        Log.i("js","UncaughtExceptionHandler error "+errorMsg+" message ");
        JSONObject extra = new JSONObject();
        // If a put throws, the error is only printed and the partly filled object is still sent
        // below.
        try {
            extra.put("errormsg", errorMsg);
            extra.put("callstack",stackErrors);
            extra.put("model", Build.MODEL);
            extra.put("brand", Build.BRAND);
            extra.put("sdk",Build.VERSION.SDK_INT);
            extra.put("appID", AppContext.context.getApplicationContext().getPackageName());
            // Version name and code are joined with no separator, so "1.2.0" and 7 give "1.2.07".
            extra.put("clientversion", AppContext.getVersionName()+AppContext.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("type", "53001");
        // Every backslash in the JSON text is doubled before sending; a path C:\x, serialized as
        // C:\\x, is sent as C:\\\\x.
        params.put("data", extra.toString().replace("\\","\\\\"));
        // Reports go to logServer plus "/log/add" with a fixed type code, so changing the static
        // logServer redirects every later report.
        HttpHelper.post3(logServer + "/log/add", params, null, null, null, new ResponseData());
    }
}
