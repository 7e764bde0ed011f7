/*
 * Adds nothing to ListViewPage and keeps its Model-bounded type parameter.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.list.ListViewPage;

public class SimpleListView<M extends Model> extends ListViewPage<M> {
}
