/*
 * Looks up items for a scanned code string and hands the caller a list of ScanItem objects, each
 * tagged with the queried code. Four failure paths only show a toast: a malformed entry, an error
 * response, an error without a response, and a timeout. None of them invokes the caller's
 * callback, so callers hear only about success.
 */
package zaltenix.iasst.t1.model.items;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class ScanModel {
    public void queryScanItems(final String code, final Callback2<List<ScanItem>> callback) {
        RequestParams params = new RequestParams();
        params.put("codeString", code);
        T1ItemsApi.getScanItems(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                try {
                    List<ScanItem> items = new ArrayList<>();
                    // If any entry lacks title, url or name, the whole list is dropped and the
                    // toast below is shown; no partial list is delivered.
                    for (int i = 0; i < data.jsonArray.length(); i++) {
                        JSONObject e = data.jsonArray.getJSONObject(i);
                        ScanItem item = new ScanItem(e);
                        // ScanItem does not read code from the JSON, so each item gets the queried
                        // string here.
                        item.code = code;
                        items.add(item);
                    }
                    callback.onResult(items);
                } catch (JSONException e) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_scan_dataerr));
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // An error that comes with a response shows the message plus the response tag.
                ToastUtil.showToast(StringResources.getString(R.string.msg_getscan_err) + " error:" + data.tag);
            }

            @Override
            public void onTick() {
                // An error that comes without a response object shows the message alone.
                ToastUtil.showToast(StringResources.getString(R.string.msg_getscan_err));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_getscan_timeout));
            }
        });
    }
}
