/*
 * Posts an action over a set of list entries, sending the item type, the id string and the action
 * id to the list dialog endpoint. A non-empty reply tag is toasted. A successful reply is parsed
 * with setForm before onSuccess runs, and failures, parse errors, network errors and timeouts go
 * to callbacks tagged "PostListDialog".
 */
package zaltenix.iasst.t1.model.dialog.request;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class ListPostAction extends LocatedRequest {
	String itemType;
	String actionId;
	String idString;
	public ListPostAction(String templateName, FormModel parent, RequestListener listener, String action,String ids) {
		super(parent, listener);
		// The item type is taken from the constructor argument, not from config.templateName as in
		// the other requests.
		itemType = templateName;
		actionId = action;
		idString = ids;
	}


	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.itemType);
		params.put("idString", idString);
		params.put("actionId", actionId);
		ApiClient.listDialog(params,new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					if(!response.tag.isEmpty()){
						 ToastUtil.showToast(response.tag);
					}
					if(response.success){
						ListPostAction.this.setForm(response.rawJson);
						if(onSuccess != null)onSuccess.onTick();
					}else{
						GetErrorCallback("PostListDialog", onError).onTick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("PostListDialog", onError).onTick();
				}
			}
		}, GetErrorCallback("PostListDialog", onError), GetTimeoutCallback("PostListDialog", onError));	
	}

}
