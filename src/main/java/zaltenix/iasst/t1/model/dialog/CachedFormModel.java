/*
 * Form model that tracks loading with its own loaded flag and fetches a saved bill by billId
 * through ApiClient.getShow, parsing the full reply with setForm. The constructor parses the given
 * form at once, which supplies billId for the fetch; callIfLoaded then fetches once and ticks the
 * task, and reset makes the next call fetch again.
 */
package zaltenix.iasst.t1.model.dialog;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class CachedFormModel extends BaseFormModel {
    protected boolean loaded = false;

    public CachedFormModel(JSONObject value, FormModel config, RequestListener httpHandler) {
        super(config, httpHandler);
        parseForm(value);
    }

    //region Override
    @Override
    public void callIfLoaded(final TaskScheduler task) {
        // When unloaded, the task passed as onFailure re-enters callIfLoaded, which fetches again
        // while loaded is still false.
        if (loaded) {
            if (task != null) {
                task.onTick();
            }
        } else {
            requestForm(task, new TaskScheduler() {
                @Override
                public void onTick() {
                    callIfLoaded(task);
                }
            }, "");
        }
    }

    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        RequestParams params = new RequestParams();
        params.put("billId", billId);
        params.put("itemType", config.templateName);
        ApiClient.getShow(addParams(params), new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                try {
                    setForm(r.rawJson);
                    // Set only after setForm succeeds, so a reply that fails to parse leaves the
                    // model unloaded.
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
     * Returns params unchanged here; subclasses override it to add request parameters.
     */
    protected RequestParams addParams(RequestParams params) {
        return params;
    }
    //endregion

    public void reset() {
        // Only clears the flag; the parsed data stays until the next fetch replaces it.
        loaded = false;
    }
}
