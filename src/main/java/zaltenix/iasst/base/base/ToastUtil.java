/*
 * Shows a short toast from any thread by posting it to the UI thread of AppContext.activity, so
 * AppContext.init must have run.
 */
package zaltenix.iasst.base.base;

import android.widget.Toast;

public class ToastUtil {

	public static void showToast(final String message )
	{
		AppContext.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
