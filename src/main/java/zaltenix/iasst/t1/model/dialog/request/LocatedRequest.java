/*
 * Base for dialog requests that load a form, keep an optional "dict" object from the reply, make
 * sure a bill id exists, and fill the header's memo field with the device location before
 * reporting success. callIfLoaded always goes through loadForm. If a memo field and its value item
 * exist, it then asks LocationHelper for a position and writes either the formatted place or a
 * localized error text into that item.
 */
package zaltenix.iasst.t1.model.dialog.request;

import android.support.annotation.NonNull;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.device.location.LocationHelper;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.value.TextValue;

public class LocatedRequest extends BaseFormModel{
	private JSONObject dict;

	public LocatedRequest(FormModel parent,
			RequestListener listener) {
		super(parent, listener);
	}

	@Override
	public void setForm(JSONObject form) throws JSONException{
		super.setForm(form);
		if(form.has("dict")){
			dict = form.getJSONObject("dict");
		}
		//单据ID为空则随机生成
		if(billId == null || billId.isEmpty()){
			// After this line billId is never null or empty, since a random UUID replaces a
			// missing one.
			billId = UUID.randomUUID().toString();
		}
	}
	
	@Override
	public void callIfLoaded(final TaskScheduler onSuccess) {
		loadForm(null, new TaskScheduler() {
			@Override
			public void onTick() {
				//标题控件存在时填入当前定位信息
				if(onSuccess != null){
					// With no onSuccess nothing runs after loading, not even the location lookup.
					String headerId = config.header.findMemoField();
					if(headerId != null){
						final TextValue value = LocatedRequest.this.getFieldItem(headerId);
						
						if (value != null) {
							// Each branch below calls onSuccess exactly once, so the caller
							// resumes whether location succeeds, fails, or no memo field or value
							// is found.
							LocationHelper.locate(false,new Callback2<LocationInfo>() {
								@Override
								public void onResult(@NonNull LocationInfo info) {
									// Example: an address "X" at latitude 30.25 and longitude
									// 120.5 gives "X(30.250000, 120.500000)".
									String loc = String.format("%s(%f, %f)", info.address, info.latitude,info.longitude);
									value.value = loc;
									value.text = loc;
									onSuccess.onTick();
								}
							}, new TaskScheduler() {
								@Override
								public void onTick() {
									value.value = StringResources.getString(R.string.create_locateerr);
									value.text = StringResources.getString(R.string.create_locateerr);
									onSuccess.onTick();
								}
							});
						} else {
							onSuccess.onTick();
						}
					}else {
						onSuccess.onTick();
					}
				}
			}
		});
	}
	
	public JSONObject getDict() {
		return dict;
	}
}
