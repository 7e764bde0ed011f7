/*
 * Fetches a menu dialog form for the configured template, sending only the template name to the
 * menu dialog endpoint. A non-empty reply tag is toasted. A reply flagged successful is parsed
 * through setForm and then onSuccess runs; a failed flag, a parse error, a network error or a
 * timeout go to callbacks tagged "MenuDialog".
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

public class MenuAction extends LocatedRequest {

	public MenuAction( FormModel parent, RequestListener listener) {
		super(parent, listener);
	}
	
	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.config.templateName);
		ApiClient.menuDialog(params, new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					if(!response.tag.isEmpty()){
						 ToastUtil.showToast(response.tag);
					}
					if(response.success){
						// The reply passes through LocatedRequest.setForm, so dict is captured and
						// a missing bill id is replaced with a UUID.
						MenuAction.this.setForm(response.rawJson);
						if(onSuccess != null)onSuccess.onTick();
					}else{
						GetErrorCallback("MenuDialog", onError).onTick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("MenuDialog", onError).onTick();
				}
			}
		}, GetErrorCallback("MenuDialog", onError), GetTimeoutCallback("MenuDialog", onError));	
	}
	
}
