/*
 * Sends list actions for one form model: delete, approve, unapprove and a generic list event. Each
 * method adds an identifier from the model to the request, either templateName as itemType or
 * header.id as itemTypeId, and then passes it to ApiClient. For delete, approve and unapprove, the
 * caller's callback gets success. An error shows the server's tag, or a fixed fallback message, as
 * a toast. A timeout goes to the timeout callback built under that action's name.
 */
package zaltenix.iasst.t1.model.lookup.action;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.model.approval2.FormModel;

public class ItemActionModel extends BaseModel<T1Response> {
    FormModel model;
    public ItemActionModel(FormModel model)
    {
        this.model = model;
    }
    /**
     * callbackCancel is passed as the success callback. The error handler only shows a toast and
     * does not call it.
     */
    public void deleteItem(String idString,final Callback2<T1Response> callbackCancel) {
        RequestParams params = new RequestParams();
        params.put("idString", idString);
        params.put("itemType", model.templateName);

        ApiClient.delete(params, callbackCancel, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // A non-empty tag is shown as it is, and an empty one falls back to the
                // delete-error string. tag must not be null here.
                if(!data.tag.isEmpty()) {
                    ToastUtil.showToast(data.tag);
                }else
                    ToastUtil.showToast(StringResources.getString(R.string.msg_button_deleteerr));
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("Remove",null).onTick();
            }
        },GetTimeoutCallback("Remove",null));
    }

    public void approve(RequestParams params,final Callback2<T1Response> callback){

        // itemTypeId is added to the caller's own params object, so a reused object keeps it.
        params.put("itemTypeId",model.header.id);

        ApiClient.multiSubmit(params, callback, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if(!data.tag.isEmpty()) {
                    ToastUtil.showToast(data.tag);
                }else
                    ToastUtil.showToast(StringResources.getString(R.string.msg_button_handlefail));
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("PostApprove",null).onTick();
            }
        },GetTimeoutCallback("PostApprove",null));
    }
    public void unapprove(RequestParams params,final Callback2<T1Response> callback){

        params.put("itemTypeId",model.header.id);
        ApiClient.multiUnCheck(params, callback, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if(!data.tag.isEmpty()) {
                    ToastUtil.showToast(data.tag);
                }else
                    ToastUtil.showToast(StringResources.getString(R.string.msg_button_handlefail));
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("PostUnApprove",null).onTick();
            }
        },GetTimeoutCallback("PostUnApprove",null));
    }
    public void submitRequest(RequestParams params, final Callback2<T1Response> callback, Callback2<T1Response> callbackError, TaskScheduler callbackTimeout){
        // Only itemType is added here; all three callbacks are the caller's and are passed through
        // unchanged.
        params.put("itemType",model.templateName);
        ApiClient.listEvent(params,callback,callbackError,callbackTimeout);
    }
}
