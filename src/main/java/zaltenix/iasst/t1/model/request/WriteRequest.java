/*
 * Routes send to ApiClient.billDialogAction instead of billEvent, passing the params and the
 * success, error and timeout handlers through unchanged.
 */
package zaltenix.iasst.t1.model.request;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class WriteRequest extends DataRequest {
    @Override
    public void send(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler timeout) {
        ApiClient.billDialogAction(params, success, error, timeout);
    }

}
