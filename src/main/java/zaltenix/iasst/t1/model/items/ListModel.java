/*
 * Package-private base that fixes the list framework's response type to T1Response for lists of
 * LinkItem subclasses.
 */
package zaltenix.iasst.t1.model.items;

import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.t1.net.T1Response;

abstract class ListModel<M extends LinkItem> extends BaseListModel<M, T1Response> {
}
