/*
 * A create screen whose title is set to the create-entry string each time its views are bound,
 * after the parent's binding has run.
 */
package zaltenix.iasst.t1.view.T1Module.Entry;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public class T1EntryCreateView extends T1CreateView {
    @Override
    public void bindViews(){
        super.bindViews();
        setTitle(StringResources.getString(R.string.create_createentry));
    }
}
