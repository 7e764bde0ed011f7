/*
 * Creates and binds item views for one view type and reports an item's height at a given
 * ItemPosition.
 */
package zaltenix.iasst.base.contract;

import android.view.View;

import zaltenix.iasst.base.adapter.ItemPosition;

public interface ViewRenderer {
    public int getViewType();
    public View getItemView();
    public void bindItem(View itemView, ItemPosition position);
    int getItemHeight(ItemPosition position);
}
