/*
 * Fetches one bill record by its id and turns it into a cached form model. load sends a paged
 * query whose filter string, built by buildIdFilter, matches the Id property exactly against
 * recordId. parse then converts the first returned row using the FormModel given at construction.
 * Success goes only to callback; every failure path (empty result, unparsable row, server error,
 * timeout) shows a toast and then ticks scheduler, so a caller can treat scheduler as its failure
 * signal. Either callback argument may be null.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class BillLoader {
    FormModel config;
    String itemType, recordId;

    public BillLoader(FormModel config, String itemType, String recordId) {
        this.config = config;
        this.itemType = itemType;
        this.recordId = recordId;
    }

    /**
     * Returns at once and reports later through the three handlers given to ApiClient.queryPage: a
     * success handler, an error handler and a timeout scheduler.
     */
    public void load(final Callback2<CachedFormModel> callback,
                     final TaskScheduler scheduler) {
        RequestParams params = new RequestParams();
        params.put("pageSize", ApiClient.pageSize);
        params.put("itemType", itemType);
        params.put("flage", "0");
        params.put("filterString", buildIdFilter(recordId));
        ApiClient.queryPage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                // Only the first row is used. A null or empty array counts as not found, and then
                // the server's tag text is shown when it is non-empty, otherwise the generic
                // fetch-failure message.
                if (result.jsonArray != null && result.jsonArray.length() > 0) {
                    try {
                        CachedFormModel model = parse(result.jsonArray.getJSONObject(0));
                        if (callback != null)
                            callback.onResult(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(StringResources.getString(R.string.msg_bill_getdatafail));
                        if (scheduler != null)
                            scheduler.onTick();
                    }
                } else {
                    if (!result.tag.isEmpty()) {
                        ToastUtil.showToast(result.tag);
                    } else {
                        ToastUtil.showToast(StringResources.getString(
                                R.string.msg_bill_getdatafail));
                    }
                    if (scheduler != null)
                        scheduler.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                if (!result.tag.isEmpty()) {
                    ToastUtil.showToast(result.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_bill_getdatafail));
                }
                if (scheduler != null)
                    scheduler.onTick();
            }

            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_bill_getdatafail));
                if (scheduler != null)
                    scheduler.onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                // A timeout shows its own message, separate from the fetch-failure text, but still
                // ticks scheduler.
                ToastUtil.showToast(StringResources.getString(R.string.msg_bill_getdatatimeout));
                if (scheduler != null)
                    scheduler.onTick();
            }
        });
    }

    public CachedFormModel parse(JSONObject json) {
        return ModelFactory.createCachedModel(json, config, null);
    }

    /**
     * Returns a string shaped like
     * {"logic":"and","condition":[{"property":"Id","operators":"doubleEqual","valueType":"string","value":recordId}]},
     * a filter with one condition. A JSONException is only printed, and whatever was built up to
     * that point is still returned.
     */
    private String buildIdFilter(String reocordId) {
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        array.put(obj);
        try {
            obj.put("property", "Id");
            obj.put("operators", "doubleEqual");
            obj.put("valueType", "string");
            obj.put("value", reocordId);
            root.put("logic", "and");
            root.put("condition", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }
}
