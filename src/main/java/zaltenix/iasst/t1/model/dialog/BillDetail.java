/*
 * Loads one bill's form from the server's update endpoint and feeds the reply into the cached form
 * model. The request carries the inherited bill id and the configured template name. The JSON
 * reply goes through setForm, the model is marked loaded, and only then does the success scheduler
 * run.
 */
package zaltenix.iasst.t1.model.dialog;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class BillDetail extends CachedFormModel {

	public BillDetail(JSONObject template,FormModel parent,RequestListener listener) {
		super(template,parent,listener);
	}

	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onFail,String updateType) {
		RequestParams params = new RequestParams();
		params.put("billId", billId);
		params.put("itemType", this.config.templateName);
		ApiClient.getUpdate(params, new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					BillDetail.this.setForm(response.rawJson);
					// Set only after setForm returns, so a parse failure leaves loaded unchanged
					// and goes to the error callback instead.
					loaded = true;
					if(onSuccess != null)onSuccess.onTick();
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("GetData", onFail).onTick();
				}
			}
		}, GetErrorCallback("GetData", onFail), GetTimeoutCallback("GetData", onFail));	
	}

}
