/*
 * Posts an action on a bill being edited. The presenter's form, wrapped under a "form" key, goes
 * with the item type and action id to the bill dialog endpoint. A non-empty reply tag is toasted;
 * on success the reply is parsed through setForm before onSuccess runs, while a failed flag, a
 * parse error, a network error or a timeout go to callbacks tagged "PostBillDialog".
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

public class BillPostAction extends LocatedRequest {
	/**
	 * These package-visible fields are reused by LinkPostAction.
	 */
	BaseFormPresenter bill;
	String itemType;
	String actionId;
	
	public BillPostAction(BaseFormPresenter actionBill, FormModel parent, RequestListener listener, String action) {
		super(parent, listener);
		bill = actionBill;
		if(bill !=null){
			itemType = actionBill.getItemType();
		}
		actionId = action;
	}

	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.itemType);
		params.put("actionId", actionId);
		
		// Without a presenter there is no form to send, so the error path runs at once and no
		// request is made.
		if(bill == null){
			GetErrorCallback("PostBillDialog", onError).onTick();
			return;
		}
		JSONObject jsonForm = new JSONObject();
		// If serializing the form fails, the trace is printed and postString is sent as an empty
		// object.
		try {
			jsonForm.put("form", bill.buildRequestJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("postString",jsonForm );
		
		ApiClient.billDialog(params,new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					if(!response.tag.isEmpty()){
						 ToastUtil.showToast(response.tag);
					}
					if(response.success){
						BillPostAction.this.setForm(response.rawJson);
						if(onSuccess != null)onSuccess.onTick();
					}else{
						GetErrorCallback("PostBillDialog", onError).onTick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("PostBillDialog", onError).onTick();
				}
			}
		}, GetErrorCallback("PostBillDialog", onError), GetTimeoutCallback("PostBillDialog", onError));	
	}

}
