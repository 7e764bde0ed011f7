/*
 * Sends a new password for a user to the reset endpoint. It is encrypted with the same DES key and
 * hex encoding used at login, so later logins send the same form the server stored. Only success
 * is handled here; errors and timeouts go to the caller's callbacks, and nothing is cached
 * locally.
 */
package zaltenix.iasst.t1.model.consumer;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.net.UserApi;

public class PasswordSetModel extends BaseModel {

    public void changePassword(String psw, final String name,
         final TaskScheduler success, final Callback2<T1Response> failure, TaskScheduler timeout) {
        try {
            psw = LoginModel.toHexString(LoginModel.encryptDes(psw, "www.vendor.example"));
        } catch (Exception e) { }

        RequestParams params = new RequestParams();
        // Unlike login and registration, no clientType or appId is added to this request.
        params.put("user", name);
        params.put("encryptpsw", psw);

        UserApi.resetPassword(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                if (success != null) {
                    success.onTick();
                }
            }
        }, failure, timeout);
    }
}
