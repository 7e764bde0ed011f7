/*
 * LocationFormModel variant that keeps the parent's location and selection prefill in callIfLoaded
 * but sends its own create request. Unlike the parent's request, no ver parameter is sent. The
 * reply is handed straight to parseForm, so no layout is stored, and getRawJson returns the parsed
 * form, which the inherited callIfLoaded checks before locating again.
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
import zaltenix.iasst.t1.model.dialog.LocationFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class ItemTypeFormLoader extends LocationFormModel {
    public ItemTypeFormLoader(FormModel config, RequestListener httpHandler) {
        super(config, httpHandler);
    }

    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        RequestParams params = new RequestParams();
        params.put("itemType", config.templateName);
        // An empty dataStr, sent when there is no prefill, is left out of the request.
        if (dataStr != null && dataStr.length() > 0) {
            params.put("dataStr", dataStr);
        }
        ApiClient.getCreate(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                // parseForm errors surface as unchecked JSONExceptions; only those reach the error
                // callback.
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
     * Non-null once a form has been parsed, so a second callIfLoaded ticks its task without a new
     * request.
     */
    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
}
