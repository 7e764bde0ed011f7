/*
 * Base presenter for lists of link items that sets the view class to ItemListView; a subclass may
 * overwrite viewClass after this constructor runs.
 */
package zaltenix.iasst.t1.items;

import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.model.items.LinkItem;
import zaltenix.iasst.t1.view.Item.ItemListView;

abstract class ItemCellBase<LM extends ListModel<M>, M extends LinkItem> extends PresenterBase<LM, ItemListView<M>, M> {

    public ItemCellBase() {
        viewClass = ItemListView.class;
    }
}
