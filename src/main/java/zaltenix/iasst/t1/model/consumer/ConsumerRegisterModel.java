/*
 * Registers a consumer account and treats a successful response as a login. The password is
 * DES-encrypted and hex-encoded as at login, then sent with the name, email and fixed client
 * fields. The response JSON, with the encrypted password added, is saved through the login model
 * held by LoginPresenter.instance, so registering also fills and caches the session. JSON errors
 * reach failure with a localized message.
 */
package zaltenix.iasst.t1.model.consumer;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.net.UserApi;
import zaltenix.iasst.t1.presenter.consumer.LoginPresenter;

public class ConsumerRegisterModel extends BaseModel {
    public void register(String psw, String name, String email,
                         final TaskScheduler success, final Callback2<T1Response> failure, TaskScheduler timeout) {
        try {
            psw = LoginModel.toHexString(LoginModel.encryptDes(psw, "www.vendor.example"));
        } catch (Exception e) { }

        RequestParams params = new RequestParams();
        params.put("user", name);
        params.put("encryptpsw", psw);
        params.put("clientType", "mobile");
        params.put("appId", "T1Consumer");
        params.put("email", email);

        final String encryptedPsw = psw;
        UserApi.register(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                try {
                    data.json.put("password", encryptedPsw);
                    // Needs LoginPresenter.instance and its model to exist when this callback
                    // runs; the shared saveLoginData caches and parses the response exactly as a
                    // login would.
                    LoginPresenter.instance.model.saveLoginData(data.json);

                    if (success != null) {
                        success.onTick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (failure != null) {
                        // Same reporting as login: the response goes back to failure with tag set
                        // to the registration message plus the parse error text.
                        data.tag = StringResources.getString(R.string.msg_consumer_registerdataerr) + e.getMessage();
                        failure.onResult(data);
                    }
                }
            }
        }, failure, timeout);
    }
}
