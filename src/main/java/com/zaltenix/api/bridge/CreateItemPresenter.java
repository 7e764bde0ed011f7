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
import zaltenix.iasst.t1.presenter.form.ItemFormPresenter;

public class CreateItemPresenter extends ItemFormPresenter {
  public CreateItemPresenter(FormModel model) {
    super(model);
  }

  @Override
  public void submit(final TaskScheduler onDone) {
    // No data means the form is still loading, so the submit is refused with a message instead of
    // sending an empty request.
    if (formData.getData() == null) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_gettingdata));
      return;
    }
    if (submitting) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_processing));
      return;
    }
    // Invalid or not-ready forms return silently, assuming the validation itself reports the
    // problem.
    if (!isFormValid() || !isReady()) return;
    if (eventHolder.busy) {
      ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
      return;
    }

    try {
      formView.setVisibility(View.VISIBLE);
      submitting = true;
      final JSONObject requestData = buildRequest();
      if (T1Offline.current.isOffline) {
        // Offline: the request is stored locally with a fresh Id and nothing is sent.
        T1Offline.current.offlineSaveWithData(attachIdAndType(requestData));
        formView.setVisibility(View.GONE);
        submitting = false;
        return;
      }

      RequestParams params = new RequestParams();
      params.put("dataString", requestData.toString());
      params.put("itemType", itemTypeInfo.code);
      ((ItemDataLoader) model).load(params, new Callback2<T1Response>() {
        @Override
        public void onResult(@NonNull T1Response response) {
          formView.setVisibility(View.GONE);
          submitting = false;
          if (onDone != null) onDone.onTick();
        }
      }, new Callback2<T1Response>() {
        @Override
        public void onResult(@NonNull T1Response response) {
          formView.setVisibility(View.GONE);
          submitting = false;
          if (response.tag.length() > 0) {
            ToastUtil.showToast(response.tag);
          } else {
            ToastUtil.showToast(getTypeName() + StringResources.getString(R.string.msg_create_fail));
          }
          // Every failure path keeps a copy of the request in failure storage with a new random
          // Id, so a request can be saved more than once.
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }

        @Override
        public void onTick() {
          formView.setVisibility(View.GONE);
          submitting = false;
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }
      }, new TaskScheduler() {
        @Override
        public void onTick() {
          formView.setVisibility(View.GONE);
          submitting = false;
          T1Offline.current.failSaveWithData(attachIdAndType(requestData));
        }
      });
    } catch (JSONException e) {
      // buildRequest threw because the form was not ready; submit is retried once it is.
      // submitting is not reset when the exception comes after it was set, so the retry stops at
      // the processing check.
      formView.whenReady(new TaskScheduler() {
        @Override
        public void onTick() {
          submit(onDone);
        }
      });
    }
  }

  private JSONObject attachIdAndType(JSONObject json) {
    // The same UUID is used as both the value and the text of the Id field, so the stored copy has
    // a unique key. The passed object itself is changed and returned.
    String id = UUID.randomUUID().toString();
    try {
      JSONObject idJson = new JSONObject();
      idJson.put("value", id);
      idJson.put("text", id);
      json.put("Id", idJson);
      json.put("itemType", itemTypeInfo.code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public void reload() {
    bindForm(formData);
    formView.refresh();
  }
}
