/*
 * CachedFormModel variant that fetches the bill through ApiClient.getData instead of getShow and
 * parses the first array element directly as the form. setForm is reduced to parseForm, so no full
 * response or layout is stored, and getRawJson returns the parsed form. Because the constructor
 * already parses a form, getRawJson is non-null from the start; fetching is still driven by the
 * loaded flag in callIfLoaded.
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
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class BillEntryLoader extends CachedFormModel {

    public BillEntryLoader(JSONObject value, FormModel config, RequestListener httpHandler) {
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
                    // An empty array makes getJSONObject(0) throw, handled like a parse failure;
                    // loaded changes only after parsing succeeds.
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
     * Takes the form object itself rather than a response holding a "form" key.
     */
    @Override
    public void setForm(JSONObject rawForm) {
        parseForm(rawForm);
    }

    /**
     * Returns the parsed form, which the constructor has already set.
     */
    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
    //endregion
}
