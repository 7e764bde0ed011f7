/*
 * Creates a new form, optionally prefilled with the device location and a chosen option.
 * callIfLoaded returns at once when a response is stored; otherwise it locates the device when the
 * config names a memo field, writes the address under that field, adds the setSelection choice
 * under keyField.nextField, and passes the result to loadForm. loadForm calls requestForm, which
 * fetches through ApiClient.getCreate and passes the reply to setForm, so later calls find
 * getRawJson() non-null.
 */
package zaltenix.iasst.t1.model.dialog;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.device.location.LocationHelper;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FilterNode;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class LocationFormModel extends BaseFormModel {
    /**
     * Set through setSelection; used only when both it and selectedItem are non-null.
     */
    private FilterNode keyField;
    private OptionItem selectedItem;

    public LocationFormModel(FormModel config, RequestListener httpHandler) {
        super(config, httpHandler);
    }

    public LocationFormModel(JSONObject value, FormModel config, RequestListener httpHandler) throws JSONException {
        super(value, config, httpHandler);
    }

    //region Override
    @Override
    public void callIfLoaded(final TaskScheduler task) {
        // A null key skips the location lookup and loads without an address.
        final String locationKey = config.header.findMemoField();
        if (getRawJson() != null) {
            //仍使用缓存的Schema
            if (task != null) {
                task.onTick();
            }
        } else {
            // Common tail for location success, location failure and no memo field; the last two
            // pass null.
            final Callback2<JSONObject> callback = new Callback2<JSONObject>() {
                @Override
                public void onResult(JSONObject value) {
                    if (keyField != null && selectedItem != null) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("value", selectedItem.value);
                            jo.put("text", selectedItem.text);
                            // Creates the prefill object when no address was given, so the
                            // selection is still sent.
                            if (value == null) {
                                value = new JSONObject();
                            }
                            value.put(keyField.nextField, jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // task becomes loadForm's callback, so it ticks only after a form is stored.
                    loadForm(value, task);
                }
            };
            if (locationKey != null) {
                LocationHelper.locate(false, new Callback2<LocationInfo>() {
                    @Override
                    public void onResult(@NonNull LocationInfo l) {
                        // %f prints six decimals, so address X at 31.2, 121.5 yields X(31.200000,
                        // 121.500000).
                        final String address = String.format("%s(%f, %f)", l.address, l.latitude, l.longitude);
                        JSONObject value = new JSONObject();
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("value", address);
                            jo.put("text", address);
                            value.put(locationKey, jo);
                            callback.onResult(value);
                        } catch (JSONException e) {
                            callback.onResult(null);
                        }

                    }
                }, new TaskScheduler() {
                    // A failed lookup still loads the form, just without the address prefill.
                    @Override
                    public void onTick() {
                        callback.onResult(null);
                    }
                });
            } else {
                callback.onResult(null);
            }
        }
    }

    @Override
    protected void requestForm(final TaskScheduler onSuccess, final TaskScheduler onFailure, String dataStr) {
        RequestParams params = new RequestParams();
        params.put("itemType", config.templateName);
        // An empty dataStr, which loadForm sends when it has no prefill, is left out of the
        // request.
        if (dataStr != null && dataStr.length() > 0) {
            params.put("dataStr", dataStr);
        }
        params.put("ver", "v2");
        ApiClient.getCreate(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                try {
                    setForm(r.rawJson);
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
    //endregion

    public void setSelection(FilterNode key, OptionItem item) {
        // Has effect only if called before callIfLoaded starts a load; once a response is stored
        // the selection is not sent.
        this.keyField = key;
        this.selectedItem = item;
    }
}
