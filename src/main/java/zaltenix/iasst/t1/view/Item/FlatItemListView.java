package zaltenix.iasst.t1.view.Item;

import zaltenix.iasst.t1.model.items.LinkItem;

/**
 * The item list for a controller embedded with its caller's request handler.
 */
public class FlatItemListView<M extends LinkItem> extends ItemListView<M> {
}
