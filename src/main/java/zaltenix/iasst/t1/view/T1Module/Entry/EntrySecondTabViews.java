/*
 * Inflates the second-tab layout once per instance and hands out its child views as public fields,
 * so callers fill and wire them directly without lookups of their own.
 */
package zaltenix.iasst.t1.view.T1Module.Entry;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.receiver.R;

public class EntrySecondTabViews {
    /**
     * Declared first because the later initializers run in textual order and each one looks up its
     * view inside rootView.
     */
    public View rootView = AppContext.inflateView(R.layout.createviewsecondtabview);
    public View contentView = rootView.findViewById(R.id.createViewSecondTabViewContentView);
    public View noResultView = rootView.findViewById(R.id.createViewSecondTabViewNoResult);
    public ListView listView = rootView.findViewById(R.id.createViewSecondTabViewListView);
    public View topSeparator = rootView.findViewById(R.id.createViewSecondTabViewTopSeparator);
    public View titleBar = rootView.findViewById(R.id.createViewSecondTabViewTitleBar);
    public TextView titleText = rootView.findViewById(R.id.createViewSecondTabViewTitleText);
    public View editButton =rootView. findViewById(R.id.createViewSecondTabViewEditButton);
    public View cancelButton = rootView.findViewById(R.id.createViewSecondTabViewCancelButton);
}
