/*
 * Loads the single record a wizard works on, using two requests in sequence. load queries the
 * given item type for rows where the field equals the value and takes the "Id" value of the first
 * row as billId. It then fetches that bill with ApiClient.getShow using the config's template name
 * and fills the form through setForm. onSuccess runs after the form is set, and onEmpty runs when
 * the query finds nothing. Network errors, timeouts and parse failures go to the inherited error
 * or timeout callbacks, with a scheduler that restarts the whole load.
 */
package zaltenix.iasst.t1.model.i.wizard;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

/**
 * 向导模型数据加载
 */

public class WizardDataLoader extends BaseFormModel {

    public WizardDataLoader(FormModel t,RequestListener l)
    {
        super(t,l);
    }

    public void load(final String itemType,final String field,final String value,final TaskScheduler onSuccess,final TaskScheduler onEmpty)
    {
        // Restarting with the same arguments repeats both requests, the query as well as the
        // fetch.
        final TaskScheduler self = new TaskScheduler() {
            @Override
            public void onTick() {
                load(itemType,field,value,onSuccess,onEmpty);
            }
        };

        RequestParams params = new RequestParams();
        // A page size of one returns at most one row, and only row 0 is read below.
        params.put("pageSize","1");
        params.put("itemType",itemType);
        params.put("flage","0");
        params.put("filterString",buildFilter(value,field));

        ApiClient.queryPage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                // An empty or absent result goes to onEmpty when it is given; without onEmpty,
                // finding no match is treated as an error and offered for retry.
                if(response.jsonArray==null||response.jsonArray.length()==0){
                    if(onEmpty!=null)
                        onEmpty.onTick();
                    else
                        GetErrorCallback("GetData",self).onTick();
                    return;
                }
                try {
                    // The first row must hold "Id" as an object with a string "value"; otherwise
                    // the error path runs and the second request is never made.
                    billId = response.jsonArray.getJSONObject(0).getJSONObject("Id").getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetErrorCallback("GetData",self).onTick();
                    return;
                }
                // billId is stored in the shared state before the second request, so it keeps the
                // found id even if that request fails.
                RequestParams params = new RequestParams();

                params.put("billId",billId);
                params.put("itemType",config.templateName);

                ApiClient.getShow(params, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response response) {
                        try {
                            // onSuccess runs only if setForm completes without a JSONException.
                            setForm(response.rawJson);
                            if(onSuccess!=null)
                                onSuccess.onTick();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GetErrorCallback("GetData",self).onTick();
                        }
                    }
                },GetErrorCallback("GetData",self),GetTimeoutCallback("GetData",self));
            }
        },GetErrorCallback("GetData",self),GetTimeoutCallback("GetData",self));
    }

    /**
     * Builds a filter with one condition joined by "and": the property is field, the operator
     * doubleEqual, the value type string and the value as given. For example, field "code" with
     * value "A1" gives
     * {"logic":"and","condition":[{"property":"code","operators":"doubleEqual","valueType":"string","value":"A1"}]},
     * though the key order in the string may differ. A null value leaves the "value" key out,
     * since JSONObject.put with null removes the key.
     */
    public String buildFilter(String value,String field)
    {
        JSONObject result = new JSONObject();
        JSONArray arr  = new JSONArray();
        JSONObject item = new JSONObject();
        // The item is added to the array before it is filled; the array holds the same object, so
        // the puts below still appear in the result.
        arr.put(item);
        try {
            item.put("property",field);
            item.put("operators","doubleEqual");
            item.put("valueType","string");
            item.put("value",value);

            result.put("logic","and");
            result.put("condition",arr);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result.toString();
    }
}
