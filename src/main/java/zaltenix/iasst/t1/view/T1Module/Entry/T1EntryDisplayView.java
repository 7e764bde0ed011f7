package zaltenix.iasst.t1.view.T1Module.Entry;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

/**
 * Display screen; every refresh clears the title and adds one entry with an empty string and no
 * scheduler.
 */
public class T1EntryDisplayView extends T1CreateView {
    @Override
    public void onRefresh(){
        // Base refresh runs first, so the empty title and the added entry come after whatever it
        // sets up.
        super.onRefresh();
        setTitle("");
        // A null action leaves the right button without text or action.
        setRightText("",(TaskScheduler)null);
    }
}
