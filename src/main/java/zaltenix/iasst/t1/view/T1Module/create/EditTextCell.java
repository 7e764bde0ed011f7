/*
 * Single-line text input cell with an optional QR scan button. Typing arms a one-shot focus
 * listener; when focus leaves and a listener is set, the text is copied into the model's text and
 * value and onTick fires. getModel performs the same sync if focus never left. A scanned code
 * either goes straight into the field or, when scan events are enabled, is sent to the server, and
 * the data string it returns replaces the text. The updating flag keeps text set by setModel from
 * arming the focus listener.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.ui.ScanService;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class EditTextCell extends CellView<TextValue>
{
	boolean updating;
	EditText editText ;
	/**
	 * Presenter that supplies the item type for scan lookups; only the second constructor sets it,
	 * and lookupByQrCode needs it.
	 */
	BaseFormPresenter qrContext;
	public EditTextCell()
	{

	}

	public EditTextCell(BaseFormPresenter qrContext)
	{
		this.qrContext = qrContext;
	}

	@Override
	public View createView(final FormField m)
	{
		View view = super.createView(m);

		View editView = AppContext.inflateView(R.layout.cell_t1_create_edittext);
		editView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(35.0F)));
		contentView.addView(editView);

		editText = (EditText)editView.findViewById(R.id.createEdittextText);
		editText.setSingleLine();

		String title;
		// The hint is the input prompt plus the title, with the required marker appended for
		// required fields.
		title = StringResources.getString(R.string.field_input)+m.title;
		if(m.required)
			title = title+ StringResources.getString(R.string.field_need);

		editText.setHint(title);

		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// Each edit registers the focus listener again and replaces any earlier one, so
				// repeated keystrokes still yield one commit per focus loss.
				if (!updating) {
					// Commit the edited text once the field loses focus
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								// Without a listener the text is not copied here. The focus
								// listener is detached either way, so the next edit must arm it
								// again.
								if (listener != null) {
									model.text = editText.getText().toString();
									model.value = model.text;
									listener.onTick();
								}

								editText.setOnFocusChangeListener(null);
							}
						}
					});
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};
		editText.addTextChangedListener(textWatcher);

		View scanButton = editView.findViewById(R.id.createEdittextScanButton);
		if(m.scanQRCode == true) {
			scanButton.setVisibility(View.VISIBLE);
			scanButton.setOnClickListener(new ClickThrottle() {
				@Override
				public void onThrottledClick() {
					ScanService.authenticate(new Callback2<String>() {
						@Override
						public void onResult(@NonNull String qrCode) {
							// Setting the scanned text goes through the watcher, so it is
							// committed on the next focus loss in the same way as typed text.
							if(m.scanEventEnable == false)
								editText.setText(qrCode);
							else
							{
								lookupByQrCode(qrCode);
							}

						}
					}, null, null);

				}
			});

		}
		return view;

	}

	@Override
	public void setModel(TextValue model)
	{
		super.setModel(model);
		updating = true;
		editText.setText(model.text);
		updating = false;
	}

	@Override
	public TextValue getModel(){

		String input = editText.getText().toString();
		// Syncs only when model.text is non-null and differs from the input; detaching the focus
		// listener stops a second onTick when focus later leaves.
		if(model.text != null && !input.equals(model.text)){
			model.text = editText.getText().toString();
			model.value = model.text;
			if(listener != null)
				listener.onTick();
			editText.setOnFocusChangeListener(null);
		}

		return super.getModel();
	}

	@Override
	public String validate()
	{
		if(editText.getText().toString().length() == 0) {
			return StringResources.getString(R.string.field_plzinput)+this.field.title;
		}else
			return null;
	}


	private void lookupByQrCode(String qrCode)
	{
		// Without a scan event id no request is sent and the text stays unchanged.
		if(this.field.scanEventId != null)
		{
			RequestParams params = new RequestParams();
			params.put("itemType", qrContext.getItemType());
			params.put("baseType", "");
			params.put("actionId", this.field.scanEventId);
			params.put("qrCode", qrCode );

			ApiClient.luScanAction(params, new Callback2<T1Response>() {
				@Override
				public void onResult(@NonNull T1Response response) {
					try
					{
						editText.setText(response.json.getString("data"));
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, new Callback2<T1Response>() {
				@Override
				public void onResult(@NonNull T1Response response) {
					// Shows the response tag when it has text, and otherwise the generic
					// scan-event error message.
					if(response.tag.length() > 0)
						ToastUtil.showToast(response.tag);
					else
						ToastUtil.showToast(StringResources.getString(R.string.msg_scanevent_err));

				}

				@Override
				public void onTick() {
					ToastUtil.showToast(StringResources.getString(R.string.msg_scanevent_err));
				}
			}, new TaskScheduler() {
				@Override
				public void onTick() {
					ToastUtil.showToast(StringResources.getString(R.string.msg_scanevent_timeout));
				}
			});
		}


	}
}
