/*
 * Sends one create request through ApiClient.create with the caller's params and callbacks, and
 * keeps no state between calls. Results arrive only through success, error or timeoutCallback.
 */
package zaltenix.iasst.t1.model.approval2;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

//仅一次数据加载, 不管理状态
public class ItemDataLoader extends BaseModel<T1Response> {
    public void load(final RequestParams params,
                     Callback2<T1Response> success,
                     Callback2<T1Response> error,
                     final TaskScheduler timeoutCallback) {
        ApiClient.create(params, success, error, timeoutCallback);
    }
}
