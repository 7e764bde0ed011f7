/*
 * A create screen used for editing: each refresh runs the parent's refresh, then sets the
 * edit-entry title.
 */
package zaltenix.iasst.t1.view.T1Module.Entry;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public class T1EntryEditView extends T1CreateView{
    @Override
    public void onRefresh() {
        super.onRefresh();
        setTitle(StringResources.getString(R.string.create_editentry));
    }
}
