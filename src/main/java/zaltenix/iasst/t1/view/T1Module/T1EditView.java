package zaltenix.iasst.t1.view.T1Module;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

/**
 * Form screen of a record being edited.
 */
public class T1EditView extends T1CreateView {
    @Override
    public void bindViews() {
        super.bindViews();
        // Set after super, which sets the create title first.
        setTitle(StringResources.getString(R.string.create_update));
    }
}
