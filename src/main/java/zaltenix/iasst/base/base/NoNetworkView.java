/*
 * Extends the list package's BaseActivity, not the one in this package. Once the view is ready, it
 * clears checkNetwork, sets the no-network layout and title, and shows the content.
 */
package zaltenix.iasst.base.base;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class NoNetworkView extends BaseActivity {
	@Override
	public void onViewReady() {
		super.onViewReady();
		checkNetwork=false;
		setContentView2(R.layout.view_nonetwork);
		setTitle(StringResources.getString(R.string.index_nonetwork_title));
		showContent();
	}
}
