/*
 * Holds the consumer session. login sends the user name and a DES-encrypted, hex-encoded password
 * to the token endpoint. On success it adds the encrypted password to the response JSON and passes
 * it to saveLoginData. saveLoginData caches the whole JSON string under one key and then copies
 * its fields into the instance, so token, consumerId and consumerName are filled only after a
 * save. logout clears that entry and deletes stored entries whose keys start with the current
 * userId, so it depends on the fields from the last save.
 */
package zaltenix.iasst.t1.model.consumer;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.net.UserApi;

public class ConsumerLoginModel extends BaseModel {
    /**
     * The single key under which the raw login JSON is kept in LocalDataStore;
     * ConsumerRegisterModel writes to it too, through saveLoginData.
     */
    private static String CACHE_KEY = "consumerLoginData";

    public String token;
    public String consumerId;
    public String consumerName;
    private String userId;
    private String userName;
    private String empId;
    private String empCode;
    private String empName;
    private String password;
    private String orgName = "";

    /**
     * getString throws JSONException if any of the eight required keys is missing, and fields
     * assigned before that key keep their new values. If orgName or password is absent, that field
     * keeps its previous value.
     */
    private void parseLoginData(JSONObject data) throws JSONException {
        token = data.getString("token");
        consumerId = data.getString("consumerId");
        consumerName = data.getString("consumerName");

        userId = data.getString("userId");
        userName = data.getString("userName");

        empId = data.getString("empId");
        empCode = data.getString("empCode");
        empName = data.getString("empName");

        if (data.has("orgName")) {
            orgName = data.getString("orgName");
        }
        if (data.has("password")) {
            password = data.getString("password");
        }
    }

    public void login(String userPsw, final String userName, final TaskScheduler success, final Callback2<T1Response> failure, TaskScheduler timeout) {
        try {
            // Uses the same fixed key and hex encoding as the registration and password-change
            // models, so the server gets the password in one form for all three.
            userPsw = LoginModel.toHexString(LoginModel.encryptDes(userPsw, "www.vendor.example"));
        } catch (Exception e) { }

        RequestParams params = new RequestParams();
        params.put("user", userName);
        params.put("encryptpsw", userPsw);
        params.put("clientType", "mobile");
        params.put("appId", "T1Consumer");

        // This final copy lets the callback store the encrypted form, not the plain text, in the
        // saved JSON.
        final String encryptedPsw = userPsw;
        UserApi.getToken(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response response) {
                try {
                    // The password is put into the JSON before saving, so the cached string
                    // carries it and parseLoginData reads it back into the field.
                    response.json.put("password", encryptedPsw);
                    saveLoginData(response.json);

                    if (success != null) {
                        success.onTick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (failure != null) {
                        // failure gets the same response object, with tag set to the localized
                        // message followed by the parse error text.
                        response.tag = StringResources.getString(R.string.msg_login_dataerr) + e.getMessage();
                        failure.onResult(response);
                    }
                }
            }
        }, failure, timeout);
    }

    public void saveLoginData(JSONObject data) throws JSONException {
        // The string is stored before parsing, so a JSON that fails in parseLoginData is still in
        // the cache when the exception propagates.
        LocalDataStore.put(CACHE_KEY, data.toString());
        parseLoginData(data);
    }

    public void logout() {
        LocalDataStore.put(CACHE_KEY, null);
        // Must run while userId still holds the last logged-in value; the in-memory fields are not
        // reset here.
        LocalDataStore.deleteByPrefix(userId);
    }
}
