/*
 * Binds a view of a given view type to the data at an ItemPosition.
 */
package zaltenix.iasst.base.contract;

import android.view.View;

import zaltenix.iasst.base.adapter.ItemPosition;

public interface Renderer {
    public int getViewType();
    public void bindView(View view, ItemPosition position);
}
