/*
 * Submits item data through ApiClient.update, passing the request params and all three callbacks
 * through unchanged.
 */
package zaltenix.iasst.t1.model.approval2;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class SubmitRequest extends ItemDataLoader {
    @Override
    public void load(RequestParams requestParams, Callback2<T1Response> onSuccess, Callback2<T1Response> onFailure, TaskScheduler onTimeout) {
        ApiClient.update(requestParams, onSuccess, onFailure, onTimeout);
    }
}
