/*
 * CodeQuery variant that creates a form from a scanned code string through
 * ApiClient.getScanCreate. The reply is handed straight to parseForm, so no response wrapper or
 * layout is read and getRawJson returns the parsed form. It keeps no loaded flag; the inherited
 * checks see it as loaded once a form has been parsed.
 */
package zaltenix.iasst.t1.model.loaders;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.CodeQuery;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class CodeStringFormLoader extends CodeQuery {

    public CodeStringFormLoader(FormModel config, RequestListener httpHandler, String code) {
        super(config, httpHandler, code);
    }

    //region Override
    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        // Sends the template name and the code string held by the parent class.
        RequestParams params = new RequestParams();
        params.put("itemType", config.templateName);
        params.put("codeString", codeString);
        ApiClient.getScanCreate(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                // A JSONException from parseForm arrives unchecked, so the catch takes Exception
                // and filters by type.
                try {
                    setForm(r.rawJson);
                    if (onSuccess != null) {
                        onSuccess.onTick();
                    }
                } catch (Exception e) {
                    // parseForm rethrows JSON errors unchecked
                    if (!(e instanceof JSONException)) {
                        // Any other runtime exception propagates out of the callback unchanged.
                        throw e;
                    }
                    e.printStackTrace();
                    GetErrorCallback("GetData", onFailure).onTick();
                }
            }
        }, GetErrorCallback("GetData", onFailure), GetTimeoutCallback("GetData", onFailure));
    }

    /**
     * Parses the given object directly as the form.
     */
    @Override
    public void setForm(JSONObject rawForm) {
        parseForm(rawForm);
    }

    /**
     * Non-null once a form has been parsed, which the inherited load checks rely on.
     */
    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
    //endregion
}
