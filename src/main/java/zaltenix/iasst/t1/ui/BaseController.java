package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.base.presenter.ModelPresenter;

public class BaseController<M extends BaseModel, V extends BaseConsumerView> extends ModelPresenter<M, V> {
}
