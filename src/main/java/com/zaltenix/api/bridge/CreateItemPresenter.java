/*
 * Submits a create form for one item: submit runs a chain of guards, builds the request JSON, and
 * then either stores it offline or posts it through the model's ItemDataLoader. The submitting
 * flag and the progress view set by onItemChecked are set together before the send and cleared
 * together in each outcome, so a second submit is refused while one is in flight. Each failure
 * path after the send passes the request to T1Offline.current.failSaveWithData, first stamped by
 * attachIdAndType. reload re-attaches the current form data and refreshes the view.
 */
package com.zaltenix.api.bridge;

import android.support.annotation.NonNull;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.zaltenix.api.T1Offline;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.billing.CreateController;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public class CreateItemPresenter extends CreateController<T1CreateView> {
  public CreateItemPresenter(FormModel model) {
    super(model);
  }

  @Override
  public void submit(final TaskScheduler onDone) {
    // The guards run in this order: form data not loaded yet, a submit already running, failed
    // input or right checks, then a busy event handler; each guard except the input and right
    // checks shows a toast before returning.
    if (formData.getFormData() == null) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_gettingdata));
      return;
    }
    if (submitting) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_processing));
      return;
    }
    // Because of short-circuiting, checkRight is called only when validateInput returns true, and
    // a false result returns without a toast here.
    if (!validateInput() || !checkRight()) return;
    if (eventHandler.busy) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
      return;
    }

    try {
      view.onItemChecked(View.VISIBLE);
      submitting = true;
      final JSONObject requestData = buildRequestJson();
      // In offline mode nothing is sent: the stamped data is saved, and the flag and progress view
      // are cleared at once, so onDone is not called on this path.
      if (T1Offline.current.isOffline) {
        T1Offline.current.offlineSaveWithData(attachIdAndType(requestData));
        view.onItemChecked(View.GONE);
        submitting = false;
        return;
      }

      // The whole request goes as one form field holding the JSON string, with the template name
      // sent beside it.
      RequestParams params = new RequestParams();
      params.put("dataString", requestData.toString());
      params.put("itemType", info.templateName);
      ((ItemDataLoader) model).load(params, new Callback2<T1Response>() {
        @Override
        public void onResult(@NonNull T1Response response) {
          // Only this success callback runs onDone; the three failure paths below clear the same
          // state but leave onDone uncalled.
          view.onItemChecked(View.GONE);
          submitting = false;
          if (onDone != null) onDone.onTick();
        }
      }, new Callback2<T1Response>() {
        @Override
        public void onResult(@NonNull T1Response response) {
          view.onItemChecked(View.GONE);
          submitting = false;
          // A non-empty tag from the server is shown as it is; otherwise the toast is the create
          // title followed by the generic failure text.
          if (response.tag.length() > 0) {
            ToastUtil.showToast(response.tag);
          } else {
            ToastUtil.showToast(getCreateTitle() + StringResources.getString(R.string.msg_create_fail));
          }
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }

        @Override
        public void onTick() {
          view.onItemChecked(View.GONE);
          submitting = false;
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }
      }, new TaskScheduler() {
        @Override
        public void onTick() {
          view.onItemChecked(View.GONE);
          submitting = false;
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }
      });
    } catch (JSONException e) {
      // buildRequestJson threw because the form was not ready; the error view retries the submit.
      // submitting and the progress view are reset first, so the retry passes the processing check.
      view.onItemChecked(View.GONE);
      submitting = false;
      view.showError(new TaskScheduler() {
        @Override
        public void onTick() {
          submit(onDone);
        }
      });
    }
  }

  /**
   * Adds an Id object, whose value and text are the same new random UUID, plus itemType to the
   * given object and returns that same object, so requestData itself is changed and each call
   * replaces the Id with a fresh UUID. A JSONException is printed and the object is returned
   * anyway.
   */
  private JSONObject attachIdAndType(JSONObject json) {
    String id = UUID.randomUUID().toString();
    try {
      JSONObject idJson = new JSONObject();
      idJson.put("value", id);
      idJson.put("text", id);
      json.put("Id", idJson);
      json.put("itemType", info.templateName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public void reload() {
    attachForm(formData);
    view.onRefresh();
  }
}
