/*
 * Error screen that inflates the error layout once ready and exposes its retry button so callers
 * can attach a handler to it.
 */
package zaltenix.iasst.t1.view.Index;

import android.view.View;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;

public class T1ErrorView extends BaseConsumerView {
	public View tryButton;

	@Override public void onViewReady(){
		setLayoutRes(R.layout.view_error);

		tryButton = findViewById(R.id.trybutton);
	}

}
