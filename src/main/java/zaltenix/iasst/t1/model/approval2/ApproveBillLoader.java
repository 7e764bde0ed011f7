/*
 * Loads the bill shown for an approval message. load sends recordId as msgId to
 * ApiClient.afterPageLoad, takes the billData object from the response and turns it into a
 * CachedFormModel through parse. Every failure path shows a toast and then ticks onError: bad
 * JSON, a server failure, a failure without a response, and a timeout.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class ApproveBillLoader extends BillLoader {

    public ApproveBillLoader(FormModel formModel, String modelId, String recordId) {
        super(formModel, modelId, recordId);
    }

    @Override
    public void load(final Callback2<CachedFormModel> onSuccess, final TaskScheduler onError) {

        RequestParams params = new RequestParams();
        params.put("msgId", recordId);

        ApiClient.afterPageLoad(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response response) {
                try {
                    // A response without a billData object throws here, and the catch below
                    // reports the load as failed.
                    JSONObject billJsonObject = response.rawJson.getJSONObject("billData");
                    CachedFormModel model = parse(billJsonObject);
                    if (onSuccess != null)
                        onSuccess.onResult(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(StringResources.getString(R.string.msg_approve_getdatafail));
                    if (onError != null)
                        onError.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                // A non-empty tag from the server is shown as the message; otherwise the generic
                // load-failure text is used.
                if (!response.tag.isEmpty())
                    ToastUtil.showToast(response.tag);
                else
                    ToastUtil.showToast(StringResources.getString(R.string.msg_approve_getdatafail));

                if (onError != null)
                    onError.onTick();

            }

            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_approve_getdatafail));
                if (onError != null)
                    onError.onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                // Timeouts get their own message but end in the same onError tick as the other
                // failures.
                ToastUtil.showToast(StringResources.getString(R.string.msg_approve_getdatatimeout));
                if (onError != null)
                    onError.onTick();
            }
        });
    }

    @Override
    public CachedFormModel parse(JSONObject jsonObject) {
        CachedFormModel billFromLocal = ModelFactory.createCachedModel(jsonObject, this.config, null);
        return billFromLocal;
    }

}
