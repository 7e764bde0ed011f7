package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.base.presenter.ModelPresenter;
import zaltenix.iasst.common.TaskScheduler;

public class BaseController<M extends BaseModel, V extends BaseConsumerView> extends ModelPresenter<M, V> {
    /**
     * The opened screen, typed; set before initView runs.
     */
    public V view;

    @Override
    public void onViewReady() {
        super.onViewReady();
        // view must be assigned before initView, so that subclasses can use it there.
        view = openedView;
        initView();
    }

    /**
     * Runs once the opened screen has reported back.
     */
    public void initView() {
    }

    /**
     * Only passes the callback on to loadView.
     */
    public void ensureLoginView(TaskScheduler callback) {
        loadView(callback);
    }
}
