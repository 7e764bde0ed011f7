/*
 * Reports uncaught exceptions from any thread to a log server and then shows a dialog before
 * ending the app. After install registers the shared instance as the default handler,
 * uncaughtException renders the stack trace as text and packs it with device and app details into
 * JSON. It posts that JSON as a form field, then starts a helper thread with its own Looper to
 * show a non-cancelable dialog. The dialog's button, or a failure to show the dialog, finishes all
 * activities and kills the process.
 */
package zaltenix.iasst.receiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Single shared handler, created eagerly at class load and returned by getInstance.
	 */
	private static CrashHandler instance = new CrashHandler();
	/** Log server of the crash reports; the start or a test may point it elsewhere. */
	public static String logServer = "http://api.app-service.example";

	/**
	 * Replaces the process-wide default handler, so this handler only takes effect for threads
	 * that lack their own handler.
	 */
	public void install() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		Log.i("js", "UncaughtExceptionHandler error " + e.getClass().getName() + " message " + writer.toString());

		// If a put fails, the exception is printed and the JSON still holds the fields added
		// before it, and that partial object is sent.
		JSONObject js = new JSONObject();
		try {
			js.put("errorclass", e.getClass().getName());
			js.put("errormsg", writer.toString());
			js.put("model", android.os.Build.MODEL);
			js.put("brand", android.os.Build.BRAND);
			js.put("sdk", android.os.Build.VERSION.SDK_INT);
			js.put("appID", AppContext.context.getApplicationContext().getPackageName());
			js.put("clientversion", AppContext.getVersionName() + AppContext.getVersionCode());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "53000");
		// Doubles every backslash in the JSON text, so the two characters \n in it become three:
		// \\n.
		requestParams.put("data", js.toString().replace("\\", "\\\\"));
		// the async client needs a Looper on the calling thread, which a plain thread lacks
		if (Looper.myLooper() == null) Looper.prepare();
		HttpHelper.post3(logServer + "/log/add", requestParams, null, null, null, new ResponseData());

		// The dialog needs a context; without one, nothing here finishes the activities or kills
		// the process.
		if (AppContext.context != null) {
			new Thread() {
				@Override
				public void run() {
					// The crashed thread cannot be relied on to show UI, so this new thread gets a
					// Looper for the dialog and its click callback.
					Looper.prepare();
					try {
						new AlertDialog.Builder(AppContext.context)
						        .setTitle(StringResources.getString(R.string.crash_title)).setCancelable(false)
						        .setMessage(StringResources.getString(R.string.crash_msg))
						        .setNeutralButton(StringResources.getString(R.string.crash_button), new DialogInterface.OnClickListener() {

							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        AppContext.finishAllActivities();
								        Process.killProcess(Process.myPid());
							        }
						        }).create().show();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							AppContext.finishAllActivities();
							Process.killProcess(Process.myPid());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// Keeps the thread alive so the dialog can receive its button click.
					Looper.loop();
				}

			}.start();
		}
	}
}
