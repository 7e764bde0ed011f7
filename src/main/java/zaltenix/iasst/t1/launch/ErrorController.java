/*
 * Controller for the update-error page. It shows T1ErrorView and, on a throttled tap of the retry
 * button, runs the retry callback given by its creator. LaunchController uses that callback to run
 * the custom index's data load again.
 */
package zaltenix.iasst.t1.launch;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.view.Index.T1ErrorView;

/**
 * 升级出错页面
 */
public class ErrorController extends BaseController<BaseModel, T1ErrorView> {
    TaskScheduler retryCallback;
    public ErrorController(TaskScheduler retryCallback) {
        viewClass = T1ErrorView.class;
        this.retryCallback = retryCallback;
    }


    @Override
    public void onStart() {

        view.tryButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                retryCallback.onTick();
            }
        });
    }
}
