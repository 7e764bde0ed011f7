/*
 * Screen shown when the network is down. After the base setup it sets the no-network content and
 * title, then makes the content visible.
 */
package zaltenix.iasst.t1.view.Index;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseConsumerView;

public class T1IndexNoNetworkView extends BaseConsumerView {

	@Override
	public void onViewReady() {
		super.onViewReady();

		setContentView2(R.layout.view_nonetwork);
		setTitle(StringResources.getString(R.string.index_nonetwork_title));
		showContent();

	}

}
