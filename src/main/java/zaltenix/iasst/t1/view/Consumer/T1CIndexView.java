/*
 * Shows only the base view's default content once the view is ready.
 */
package zaltenix.iasst.t1.view.Consumer;

import zaltenix.iasst.t1.ui.BaseConsumerView;

public class T1CIndexView extends BaseConsumerView {
    @Override
    public void onViewReady() {
        setDefaultContent();
    }
}
