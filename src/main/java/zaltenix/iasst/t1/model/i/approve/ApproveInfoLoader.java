/*
 * Fetches the approval history of one bill and hands it back as a list of records. load sends the
 * form template name and the bill id from the shared context to ApiClient.getVerifyData. It turns
 * each object of the response's "rowPart" array into an ApprovalRecord and passes the list to the
 * callback. A network error, a timeout or a JSON parse failure goes to the inherited BaseModel
 * error or timeout callback, which is given a scheduler that reruns the same load.
 */
package zaltenix.iasst.t1.model.i.approve;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.ApprovalRecord;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

/**
 * 获取审批信息
 */

public class ApproveInfoLoader extends BaseModel<T1Response>{
    BaseFormModel context;
    FormModel formModel;
    /**
     * The request listener is kept in the inherited httpHandler field.
     */
    public ApproveInfoLoader(FormModel formModel,BaseFormModel context,RequestListener requestListener)
    {
        this.formModel = formModel;
        this.context = context;
        this.httpHandler = requestListener;
    }

    public void load(final Callback2<List<ApprovalRecord>> callback)
    {
        // This scheduler's tick reruns load with the same callback, so the error and timeout paths
        // can retry the whole request.
        final TaskScheduler task = new TaskScheduler() {
            @Override
            public void onTick() {
                load(callback);
            }
        };
        RequestParams params = new RequestParams();
        params.put("itemType",formModel.templateName);
        params.put("billId",context.billId);
        ApiClient.getVerifyData(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response response) {
                try {
                    List<ApprovalRecord> records = new ArrayList<>();
                    // A missing "rowPart" key throws JSONException and takes the error path
                    // instead of delivering an empty list; an empty array yields an empty list.
                    JSONArray arr = response.rawJson.getJSONArray("rowPart");
                    for(int i = 0;i<arr.length();i++)
                    {
                        records.add(new ApprovalRecord(arr.getJSONObject(i)));
                    }
                    // A null callback is allowed, in which case the records are parsed and then
                    // discarded.
                    if(callback!=null)
                        callback.onResult(records);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures take the same error handling as network errors, including the
                    // retry scheduler.
                    GetErrorCallback("GetApproveInfo",task).onTick();
                }
            }
        },GetErrorCallback("GetApproveInfo",task),GetTimeoutCallback("GetApproveInfo",task));
    }
}
