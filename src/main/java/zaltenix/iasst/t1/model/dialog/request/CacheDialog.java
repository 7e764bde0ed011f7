/*
 * Reopens a dialog form identified by a cache id, sending the id and the configured template name
 * to the open-dialog endpoint. A non-empty reply tag is toasted whatever the outcome. A reply
 * flagged successful is parsed with setForm and then onSuccess runs; anything else, including a
 * parse failure, a network error or a timeout, goes to callbacks tagged "OpenDialog".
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

public class CacheDialog extends LocatedRequest {
	String cacheId;


	public CacheDialog(FormModel parent, RequestListener listener,String cache) {
		super(parent, listener);
		cacheId = cache;
	}

	@Override
	protected void requestForm(final TaskScheduler onSuccess,final TaskScheduler onError,String state) {
		RequestParams params = new RequestParams();
		params.put("itemType", this.config.templateName);
		params.put("cacheId", cacheId);
		ApiClient.openDialog(params, new Callback2<T1Response>() {
			@Override
			public void onResult(@NonNull T1Response response) {
				try {
					// The toast comes before the success check, so a server message shows on
					// failures too.
					if(!response.tag.isEmpty()){
						 ToastUtil.showToast(response.tag);
					}
					if(response.success){
						CacheDialog.this.setForm(response.rawJson);
						if(onSuccess != null)onSuccess.onTick();
					}else{
						GetErrorCallback("OpenDialog", onError).onTick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GetErrorCallback("OpenDialog", onError).onTick();
				}
			}
		}, GetErrorCallback("OpenDialog", onError), GetTimeoutCallback("OpenDialog", onError));	
	}
}
