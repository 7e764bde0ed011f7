/*
 * Opens a linked dialog from a bill. It reuses the parent's presenter and item type but replaces
 * the request: the bill title is sent as billId, along with a link id, a fixed "view" status and
 * the presenter's form wrapped under "form", to the link dialog endpoint. Reply handling matches
 * the parent's, with error and timeout callbacks tagged "PostLinkDialog".
 */
package zaltenix.iasst.t1.model.dialog.request;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class LinkPostAction extends BillPostAction {
	String linkId;
	public LinkPostAction(BaseFormPresenter actionBill, FormModel parent,
			RequestListener listener, String link) {
		// No action id applies here, so null is passed up, and only linkId selects the target.
		super(actionBill, parent, listener, null);
		linkId = link;
	}

	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.itemType);
		// The presenter must be non-null here, because it is dereferenced with no guard before the
		// request is built.
		params.put("billId", bill.getFormTitle());
		params.put("linkId", linkId);
		params.put("status", "view");
		
		JSONObject jsonForm = new JSONObject();
		try {
			jsonForm.put("form", bill.buildRequestJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("postString",jsonForm );
		
		ApiClient.linkDialog(params,new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					if(!response.tag.isEmpty()){
						 ToastUtil.showToast(response.tag);
					}
					if(response.success){
						LinkPostAction.this.setForm(response.rawJson);
						if(onSuccess != null)onSuccess.onTick();
					}else{
						GetErrorCallback("PostLinkDialog", onError).onTick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("PostLinkDialog", onError).onTick();
				}
			}
		}, GetErrorCallback("PostLinkDialog", onError), GetTimeoutCallback("PostLinkDialog", onError));	
	}

}
