/*
 * Loads the app list through a timestamp-based cache held in LocalStorage under "T1Apps".
 * fetchApps sends the cached timestamp to the items API. It then either replays the cached JSON
 * when the server reports the same timestamp, or stores and forwards the new response. fetchList
 * turns the "items" array into T1AppModel objects and runs checkTimestamps on each one; that
 * method walks nested entries and clears stored templates whose "ts" differs from the entry's
 * timestamp. getCache, setCache and parseObject connect the same key and parser to BaseListModel.
 */
package zaltenix.iasst.t1.model.App;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class T1AppRepository extends BaseListModel<T1AppModel, T1Response> {

    /**
     * cacheKey selects the LocalStorage entry that holds the whole list response, and listKey
     * names the array that fetchList reads from it.
     */
    public T1AppRepository() {
        cacheKey = "T1Apps";
        listKey = "items";
    }

    @Override
    public Cancelable fetchList(final Callback2 callback) {
        fetchApps(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response r) {
                try {
                    List<BaseModel> apps = new ArrayList<BaseModel>();
                    JSONArray array = r.json.getJSONArray(listKey);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            T1AppModel o = new T1AppModel(obj);
                            apps.add(o);
                            checkTimestamps(o);
                        }
                    }
                    callback.onResult(apps);
                } catch (JSONException e) {
                    // A response whose "items" is missing or malformed is reported through onTick
                    // rather than onResult, so the callback receives no list.
                    callback.onTick();
                }
            }
        }, null);

        return null;
    }

    // Drops a leaf app's cached template when its stored timestamp no longer matches
    public void checkTimestamps(T1AppModel item) {
        if (item.items.size() > 0) {
            for (T1AppModel model : item.items) {
                checkTimestamps(model);
            }
        }
        // Only leaf entries (no children) with a non-empty timestamp own a template; groups are
        // handled by the recursion above.
        if (item.timestamp.length() > 0 && item.items.size() == 0) {
            String tmpl = getCachedTemplate(item);
            if (tmpl != null) {
                try {
                    JSONObject json = new JSONObject(tmpl);
                    String timestamp = json.getString("ts");
                    if (json.has("ts") && !timestamp.equals(item.timestamp)) {
                        // A stale entry is cleared by storing null under "template_" + name, while
                        // the "ts" that was compared came from the separate "_timestamp" record
                        // read by getCachedTemplate.
                        LocalStorage.put("template_" + item.name, null);
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    public String getCachedTemplate(T1AppModel item) {
        return LocalStorage.get("template_" + item.name + "_timestamp");
    }

    public void fetchApps(final Callback2<T1Response> onSuccess, final Callback2<T1Response> onFailure) {
        String cached = LocalStorage.get(cacheKey);
        if (cached != null && cached.length() > 0) {
            final JSONObject json;
            final String cachedTimestamp;
            try {
                json = new JSONObject(cached);
                // A cache without a timestamp asks for the whole list.
                cachedTimestamp = json.optString("timestamp");

            } catch (JSONException ex) {
                ex.printStackTrace();
                return;
            }

            T1ItemsApi.getItems(cachedTimestamp, new Callback2<T1Response>() {
                @Override
                public void onResult(T1Response r) {
                    try {
                        String responseTimestamp = r.json.getString("timestamp");
                        // On a matching timestamp the cached JSON is handed on as the response.
                        if (responseTimestamp.equals(cachedTimestamp)) {
                            T1Response cachedResposne = new T1Response();
                            cachedResposne.setJson(json);
                            onSuccess.onResult(cachedResposne);
                        } else {
                            // A differing timestamp means the content has changed, so the full
                            // response replaces the cache before onSuccess sees it.
                            saveCache(r.json.toString());
                            onSuccess.onResult(r);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A response without a "timestamp" string is treated as a failure, which
                        // is reported only when onFailure was given.
                        if (onFailure != null) {
                            onFailure.onResult(r);
                        }
                    }

                }
            }, onFailure, onFailure);
        } else {
            // With no usable cache the request omits the timestamp to ask for the full list, and
            // the result is always saved to the cache.
            T1ItemsApi.getItems("", new Callback2<T1Response>() {
                @Override
                public void onResult(T1Response r) {
                    saveCache(r.json.toString());
                    onSuccess.onResult(r);
                }
            }, onFailure, onFailure);
        }
    }

    public void saveCache(String jsonString) {
        LocalStorage.put(cacheKey, jsonString);
    }

    /**
     * parseModel returns null instead of throwing when the JSON cannot be parsed into a model, so
     * callers of parseObject must handle null.
     */
    public T1AppModel parseModel(JSONObject r) {
        T1AppModel o = null;
        try {
            o = new T1AppModel(r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public String getCache() {
        return LocalStorage.get(cacheKey);
    }

    @Override
    public void setCache(String json) {
        LocalStorage.put(cacheKey, json);
    }

    @Override
    public BaseModel parseObject(JSONObject json) {
        return parseModel(json);
    }
}
