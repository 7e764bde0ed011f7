/*
 * Adds nothing to ListPresenter; it repeats the same three type parameters, so list presenters
 * here can extend it directly.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.contract.ItemAdapter;
import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.presenter.ListPresenter;

public class PresenterBase<LM extends ListModel<M>, V extends ItemAdapter<M>, M extends Model> extends ListPresenter<LM, V, M> {
}
