/*
 * Loads a wizard's bill in two requests: a one-row page query finds the bill matching a key, then
 * a data fetch loads that bill by its Id. The first row's Id value is stored in billId before the
 * second request, and the second reply's first element is parsed directly as the form. An empty
 * lookup result uses onFailure when one is given; every other failure, including failed requests,
 * goes to error handlers built around a retry task that repeats the whole load with the same
 * arguments.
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
import zaltenix.iasst.t1.model.i.wizard.WizardDataLoader;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class QueryBillLoader extends WizardDataLoader {

    public QueryBillLoader(FormModel config, RequestListener httpHandler) {
        super(config, httpHandler);
    }

    //region Override
    @Override
    public void load(final String itemType, final String keyName, final String keyValue, final TaskScheduler onSuccess, final TaskScheduler onFailure) {
        // Retry restarts from the lookup, so a retry after a failed data fetch repeats both
        // requests.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                load(itemType, keyName, keyValue, onSuccess, onFailure);
            }
        };
        RequestParams params = new RequestParams();
        // One row is enough because only the first match is used.
        params.put("pageSize", "1");
        params.put("itemType", itemType);
        params.put("flage", "0");
        String filterString = buildFilter(keyValue, keyName);
        params.put("filterString", filterString);
        ApiClient.queryPage(params, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response r) {
                        // No match: onFailure when given, otherwise the error handler around
                        // retry.
                        if (r.jsonArray == null || r.jsonArray.length() == 0) {
                            if (onFailure != null) {
                                onFailure.onTick();
                            } else {
                                GetErrorCallback("GetData", retry).onTick();
                            }
                            return;
                        }
                        try {
                            JSONObject value = r.jsonArray.getJSONObject(0);
                            // A row without an Id object or value throws and takes the retry path;
                            // billId is set before the fetch, so it keeps this value even if the
                            // fetch fails.
                            billId = value.getJSONObject("Id").getString("value");

                            // Shadows the outer params and carries only billId and the config's
                            // template name, not the caller's itemType.
                            RequestParams params = new RequestParams();
                            params.put("billId", billId);
                            params.put("itemType", config.templateName);
                            ApiClient.getData(params, new Callback2<T1Response>() {
                                @Override
                                public void onResult(@NonNull T1Response r) {
                                    try {
                                        // An empty data array throws here and is handled like a
                                        // parse failure.
                                        setForm(r.jsonArray.getJSONObject(0));
                                        if (onSuccess != null) {
                                            onSuccess.onTick();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        GetErrorCallback("GetData", retry).onTick();
                                    }
                                }
                            }, GetErrorCallback("GetData", retry), GetTimeoutCallback("GetData", retry));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GetErrorCallback("GetData", retry).onTick();
                        }
                    }
                },
                GetErrorCallback("GetData", retry), GetTimeoutCallback("GetData", retry));
    }

    /**
     * Parses the given object directly as the form; this loader stores no full response or layout.
     */
    @Override
    public void setForm(JSONObject rawForm) {
        parseForm(rawForm);
    }

    /**
     * Returns the parsed form, so the inherited load checks see whatever form was parsed last.
     */
    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }
    //endregion
}
