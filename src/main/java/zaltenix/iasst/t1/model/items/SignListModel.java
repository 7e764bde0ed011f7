/*
 * Sign-in location list backed by a persistent cache. fetchList requests the list, builds
 * SignLocation objects from the response array, delivers them, and then stores the whole response
 * JSON under the "t1signdata" key. loadCachedList rebuilds the list from that stored object's
 * "data" array, so the cache holds the raw response, not the parsed list. Retries re-enter
 * fetchList with the same callback through handlers inherited from the list base class.
 */
package zaltenix.iasst.t1.model.items;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class SignListModel extends ListModel<SignLocation> {
    public SignListModel() {
        this.cacheKey = "t1signdata";
    }

    @Override
    public List<SignLocation> loadCachedList() {
        // Returns null when nothing is cached. On a parse error it returns the entries parsed
        // before the bad one, which may be an empty list.
        List<SignLocation> items = null;
        String key = getCache();
        if (key != null && key.length() != 0) {
            items = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(key);
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(new SignLocation(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    @Override
    public Cancelable fetchList(final Callback2<List<SignLocation>> callback) {
        // Reissues the whole request with the original callback; each call to fetchList builds its
        // own retry task.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                fetchList(callback);
            }
        };

        return requestList(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                try {
                    List<SignLocation> items = new ArrayList<>();
                    for (int i = 0; i < data.jsonArray.length(); i++) {
                        JSONObject e = data.jsonArray.getJSONObject(i);
                        items.add(new SignLocation(e));
                    }

                    // The callback runs before caching, and caching happens only when every entry
                    // parsed, so a malformed response leaves the earlier cache in place.
                    if (callback != null) {
                        callback.onResult(items);
                    }

                    // 缓存起来
                    LocalStorage.put(cacheKey, data.json.toString());
                } catch (JSONException e) {
                    // HTTP状态是正常的，居然JSON格式不合规范
                    if (httpHandler != null) {
                        // A parse failure on an otherwise normal response goes to the inherited
                        // httpHandler with the same label and retry as the error and timeout
                        // paths. Without a handler nothing is reported and callback never fires.
                        httpHandler.sendRequest("GetNewList", data, retry);
                    }
                }
            }
        }, GetErrorCallback("GetNewList", retry), GetTimeoutCallback("GetNewList", retry));
    }

    @Override
    public Cancelable requestList(Callback2<T1Response> scb, Callback2<T1Response> ecb, TaskScheduler tcb) {
        // This is the request hook fetchList goes through, and here it goes straight to the
        // sign-items endpoint.
        return T1ItemsApi.getSignItems(scb, ecb, tcb);
    }

    @Override
    public String getCache() {
        // Reads from LocalStorage, not the LocalDataStore used by the login model.
        return LocalStorage.get(cacheKey);
    }
}
