/*
 * Adds nothing to FramePage and keeps its Model-bounded type parameter.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.list.FramePage;

public class PagedListView<M extends Model> extends FramePage<M> {
}
