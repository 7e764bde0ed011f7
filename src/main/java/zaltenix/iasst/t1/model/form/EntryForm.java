/*
 * Models one entry form fetched from ApiClient.getEntryCreate using the config's template name and
 * the entry name. requestForm hands the server JSON to setForm, which parses it and copies
 * EntryId.value into entryId. Row bookkeeping is read from and written into the object getRawJson
 * returns: Sys_RowStatus is a plain string, and RowNum is an object holding value and text
 * strings.
 */
package zaltenix.iasst.t1.model.form;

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

public class EntryForm extends LocationFormModel {
    String entryName;
    public String entryId;

    public EntryForm(JSONObject json, FormModel config, RequestListener requestListener) throws JSONException {
        super(json, config, requestListener);
    }

    /**
     * Builds an entry that is fetched by name rather than from JSON. The task handed to
     * callIfLoaded reads EntryId.value from the form data into entryId, then runs the caller's
     * callback if one is given. A JSONException skips that callback.
     */
    public EntryForm(String entryName, FormModel config, RequestListener requestListener, final TaskScheduler callback) {
        super(config, requestListener);
        this.entryName = entryName;
        callIfLoaded(new TaskScheduler() {
            @Override
            public void onTick() {
                JSONObject json = getRawJson();
                try {
                    if(json.has("EntryId")){
                        EntryForm.this.entryId = json.getJSONObject("EntryId").getString("value");
                    }
                    if(callback != null){
                        callback.onTick();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void setForm(JSONObject json) throws JSONException {
        // Parses the form first, then copies EntryId.value into entryId; without an EntryId key
        // the previous entryId stays.
        parseForm(json);
        if(json.has("EntryId")){
            entryId = json.getJSONObject("EntryId").getString("value");
        }
    }

    @Override
    public JSONObject getRawJson() {
        return getFormData();
    }


    @Override
    protected void requestForm(final TaskScheduler success, final TaskScheduler error, String requestTag) {
        RequestParams params = new RequestParams();
        params.put("itemType",config.templateName);
        params.put("entryName", entryName);
        ApiClient.getEntryCreate(params, new Callback2<T1Response>(){
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    // A null body and a parse failure both report through the same GetEntryData
                    // error callback that the client gets for errors. success runs only after
                    // setForm has stored the data.
                    if(result.rawJson != null){
                        EntryForm.this.setForm(result.rawJson);
                        if(success != null){
                            success.onTick();
                        }
                    } else {
                        GetErrorCallback("GetEntryData", error).onTick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetErrorCallback("GetEntryData", error).onTick();
                }
            }
        },GetErrorCallback("GetEntryData", error),GetTimeoutCallback("GetEntryData", error));
    }


    @Override
    protected void parseFieldLists(JSONObject json) {

    }

    public String getRowStatus(){
        // Falls back to add when Sys_RowStatus is missing, because getString throws and the empty
        // catch keeps the default.
        String status = "add";
        try {
            status = getRawJson().getString("Sys_RowStatus");
        }catch (JSONException er){

        }
        return status;
    }

    @Override
    public void setSearchText(String text) {
        super.setSearchText(text);
        try {
            // Also puts the text as Sys_RowStatus into the object getRawJson returns, which is the
            // key getRowStatus reads.
            getRawJson().put("Sys_RowStatus",text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRowNum(){
        int num;
        try {
            // Returns 0 when RowNum or its value key is missing.
            num = Integer.parseInt(getRawJson().getJSONObject("RowNum").getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }

    public void setRowNum(int num){
        try{
            // Writes the number as a decimal string to both value and text, so setRowNum(3) stores
            // "3" and a later getRowNum returns 3. Without a RowNum object nothing changes.
            JSONObject json = getRawJson().getJSONObject("RowNum");
            json.put("value", num + "");
            json.put("text", num + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
