/*
 * BillDetail variant that fetches the bill through ApiClient.getData and parses the first element
 * of the returned array as the form itself. setForm is reduced to parseForm, so this path stores
 * neither the full response nor a layout, and getRawJson returns the parsed form object so the
 * inherited load checks look at that instead.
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
import zaltenix.iasst.t1.model.dialog.BillDetail;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class BillDetailLoader extends BillDetail {

    public BillDetailLoader(JSONObject value, FormModel config, RequestListener httpHandler) {
        super(value, config, httpHandler);
    }

    //region Override
    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        RequestParams params = new RequestParams();
        params.put("billId", billId);
        params.put("itemType", config.templateName);
        ApiClient.getData(addParams(params), new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                try {
                    // An empty array makes getJSONObject(0) throw, reaching the same error path as
                    // a parse failure; loaded is set only after a successful parse.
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
     * Takes the form object directly, without the outer response wrapper the base setForm reads
     * "form" from.
     */
    @Override
    public void setForm(JSONObject rawForm) {
        parseForm(rawForm);
    }

    /**
     * Non-null as soon as any form has been parsed.
     */
    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
    //endregion
}
