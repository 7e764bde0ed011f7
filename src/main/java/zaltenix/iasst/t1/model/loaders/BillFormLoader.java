/*
 * SkipAuthFormModel variant that fetches through ApiClient.getData and parses the first array
 * element directly as the form. Its request passes through addParams, so skipAuth=true is still
 * sent. setForm is reduced to parseForm, no full response or layout is stored, and getRawJson
 * returns the parsed form; loading is governed by the inherited loaded flag.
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
import zaltenix.iasst.t1.model.dialog.SkipAuthFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class BillFormLoader extends SkipAuthFormModel {

    public BillFormLoader(JSONObject value, FormModel config, RequestListener httpHandler) {
        super(value, config, httpHandler);
    }

    //region Override
    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        RequestParams params = new RequestParams();
        params.put("billId", billId);
        params.put("itemType", config.templateName);
        // addParams adds skipAuth=true before the request goes out.
        ApiClient.getData(addParams(params), new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                try {
                    // An empty array throws here, and parse errors from parseForm are
                    // JSONExceptions too, so both reach the error callback with loaded still
                    // false.
                    setForm(r.jsonArray.getJSONObject(0));
                    loaded = true;
                    if (onSuccess != null) {
                        onSuccess.onTick();
                    }
                } catch (JSONException e) {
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

    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
    //endregion
}
