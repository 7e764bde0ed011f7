/*
 * Sends request parameters to ApiClient.billEvent with separate success, error and timeout
 * handlers; subclasses override send to route the same arguments to another ApiClient call.
 */
package zaltenix.iasst.t1.model.request;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class DataRequest extends BaseModel<T1Response> {
    public void send(RequestParams params, Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler timeout) {
        ApiClient.billEvent(params, success, error, timeout);
    }

}
