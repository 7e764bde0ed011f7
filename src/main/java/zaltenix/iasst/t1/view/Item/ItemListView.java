/*
 * Renders every link item as a single TitleCell row; subclasses get this renderer unless they
 * override it.
 */
package zaltenix.iasst.t1.view.Item;

import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.t1.items.TitleCell;
import zaltenix.iasst.t1.model.items.LinkItem;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.SimpleListView;

/**
 * List of link items, one title row each.
 */
public class ItemListView<M extends LinkItem> extends SimpleListView<M> {
    @Override
    public ViewRenderer createRenderer(M item) {
        // A new cell is built for each item and bound to that item.
        return new TitleCell<M, BaseConsumerView>(item);
    }
}
