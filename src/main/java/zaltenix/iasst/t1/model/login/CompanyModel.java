/*
 * Turns a company code into the server address that later requests use, and records the version
 * path for the info API. fetchCompanyData asks the info API, decrypts the reply and writes the
 * address into the static ApiClient.baseUrl. loadCachedCompany restores a saved address without
 * using the network. Whichever of the two ran last decides where later requests go.
 */
package zaltenix.iasst.t1.model.login;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1InfoApi;
import zaltenix.iasst.t1.net.T1Response;

public class CompanyModel {

    //数据部分
    public String code ;
   /**
    * On a reply, the "Versions" string becomes the static T1InfoApi.t1Path before onSuccess runs.
    * A reply without it goes to onFailure, with the parse error appended to a localized message.
    */
   public void fetchVersions(TaskScheduler onSuccess, Callback2<T1Response> onFailure, final TaskScheduler onDone){
       RequestParams p = new RequestParams();
       p.put("Client", AppContext.getVersionName());
       p.put("Type", AppContext.isPad ? "3" : "1"); // "1" 手机端  3 Pad端

       T1InfoApi.getVersion(p, new Callback2<T1Response>() {
           @Override
           public void onResult(@NonNull T1Response data) {
               try {
                   T1InfoApi.t1Path = data.rawJson.getString("Versions");
                   if (onSuccess != null) onSuccess.onTick();
               } catch (JSONException e) {
                   if (onFailure != null) {
                       data.tag = StringResources.getString(R.string.msg_login_versiondataerr) + e.getMessage();
                       onFailure.onResult(data);
                   }
               }
           }
       }, onFailure, onDone);
   }
    public void fetchCompanyData(String code, final TaskScheduler onSuccess, Callback2<T1Response> onFailure, final TaskScheduler onDone) {
        RequestParams params = new RequestParams();
        params.put("Code", code);
        // Set before the request, so the field holds the new code even if the lookup then fails.
        this.code = code;


        T1InfoApi.getT1Info(params, new Callback2<T1Response>() {

            @Override
            public void onResult(@NonNull T1Response data) {
                try {
                    // The "data" field arrives encrypted. A null result from decrypt is reported
                    // as a decryption error, while a missing field or malformed plaintext falls to
                    // the catch below.
                    String plainText = AppHelper.decrypt(data.json.getString("data"));
                    if (plainText != null) {
                        JSONObject jsonObject = new JSONObject(plainText);
                        ApiClient.baseUrl = jsonObject.getString("");
                        if (onSuccess != null) onSuccess.onTick();
                    } else if (onFailure != null) {
                        data.tag = StringResources.getString(R.string.msg_login_decrypterr);
                        onFailure.onResult(data);
                    }
                } catch (JSONException e) {
                    if (onFailure != null) {
                        data.tag = StringResources.getString(R.string.msg_login_readdataerr) + e.getMessage();
                        onFailure.onResult(data);
                    }
                }
            }
        }, onFailure, onDone);

    }

    /**
     * A null or empty saved address goes straight to onFailure and leaves baseUrl and code as they
     * were.
     */
    public void loadCachedCompany(TaskScheduler onSuccess, TaskScheduler onFailure) {
        String url = LocalDataStore.get("");
        if (url != null && url.length() > 0) {
            ApiClient.baseUrl = url;
            this.code = LocalDataStore.get("logincompany");
            if (onSuccess != null) onSuccess.onTick();
        } else if (onFailure != null) onFailure.onTick();
    }

    /**
     * Values are overwritten with empty strings rather than removed, and loadCachedCompany treats
     * an empty address like nothing saved.
     */
    public void clearCache() {

        LocalDataStore.put("logincompany","");

        LocalDataStore.put("","");
    }


}
