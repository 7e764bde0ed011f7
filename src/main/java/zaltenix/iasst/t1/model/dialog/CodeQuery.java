/*
 * Builds a form from a scanned code. The code string, the configured template name and a fixed
 * version marker are posted to the scan-create endpoint, and the JSON reply is parsed into this
 * model with setForm. Network errors and timeouts go to callbacks tagged "GetData".
 */
package zaltenix.iasst.t1.model.dialog;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class CodeQuery extends LocationFormModel {
	protected String codeString;

	public CodeQuery(FormModel parent, RequestListener listener,String code ) {
		super(parent, listener);
		codeString = code;
	}
	
	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.config.templateName);
		params.put("codeString",this.codeString);
		params.put("ver", "v2");
		ApiClient.getScanCreate(params,new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					// Any reply that reaches onResult is parsed, with no success check, so only a
					// JSONException turns into the error path.
					CodeQuery.this.setForm(response.rawJson);
					if(onSuccess != null)onSuccess.onTick();
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("GetData",onError).onTick();
				}
			}
		},GetErrorCallback("GetData",onError),GetTimeoutCallback("GetData",onError));	
	}

}
