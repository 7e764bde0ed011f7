/*
 * Two-step password recovery. requestPasswordCode asks the server to send a security code for a
 * user name and email, and resetPassword submits the name, email and code to the validation
 * endpoint. Both ignore the response body and only fire success. Errors and timeouts pass straight
 * to the caller's failure and timeout callbacks.
 */
package zaltenix.iasst.t1.model.consumer;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.net.UserApi;

public class PasswordRecoverModel extends BaseModel {
    public void requestPasswordCode(String name, String email, final TaskScheduler success, final Callback2<T1Response> failure, TaskScheduler timeout) {
        RequestParams params = new RequestParams();
        params.put("user", name);
        params.put("email", email);

        UserApi.sendSecurityCode(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                if (success != null) {
                    success.onTick();
                }
            }
        }, failure, timeout);
    }

    /**
     * Sends only the name, email and code to the code-validation endpoint; no new password goes
     * out in this call.
     */
    public void resetPassword(String name, String email, String code,
                              final TaskScheduler success, final Callback2<T1Response> failure, TaskScheduler timeout) {
        RequestParams params = new RequestParams();
        params.put("user", name);
        params.put("email", email);
        params.put("code", code);
        UserApi.validateSecurityCode(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                if (success != null) {
                    success.onTick();
                }
            }
        }, failure, timeout);
    }
}
