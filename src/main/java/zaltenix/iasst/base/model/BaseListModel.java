/*
 * Base for models that hold a list of items. loadItems wraps the subclass's fetchList so the
 * fetched list is kept in items before it is passed on. Until a load happens, getItems falls back
 * to a list parsed from the cache stored under cacheKey.
 */
package zaltenix.iasst.base.model;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;

/**
 * A list model: subclasses load a page in fetchList; loadItems keeps the result as the current
 * items.
 */
public class BaseListModel<M extends Model, R extends ResponseData> extends BaseModel<R> implements ListModel<M> {
    /**
     * The key under which LocalDataStore keeps the cached JSON.
     */
    public String cacheKey;
    /**
     * Names the array inside the cached JSON object; with no listKey the cache is never read.
     */
    public String listKey;
    /**
     * Null until a load or a cache parse sets it.
     */
    protected List<M> items;

    @Override
    public Cancelable loadItems(final Callback2<List<M>> callback) {
        return fetchList(new Callback2<List<M>>() {
            @Override
            public void onResult(@NonNull List<M> result) {
                // Stored before forwarding, so getItems already returns the new list inside the
                // callback; the callback must not be null.
                items = result;
                callback.onResult(result);
            }
        });
    }

    /**
     * Here it returns null and never calls back; a subclass supplies the actual load.
     */
    public Cancelable fetchList(Callback2<List<M>> callback) {
        return null;
    }

    /**
     * Before the first load: the cached list (getCache's listKey array, each entry through
     * parseObject), for a model that names a listKey.
     */
    @Override
    public List<M> getItems() {
        String cache = listKey == null ? null : getCache();
        // The cache is parsed only while nothing is loaded, so after a load the loaded list wins.
        // Example: a cache of {"rows":[{},{}]} with listKey "rows" gives two entries, each built
        // by parseObject.
        if (items == null && cache != null && cache.length() > 0) {
            try {
                JSONArray array = new JSONObject(cache).getJSONArray(listKey);
                List<M> cached = new ArrayList<>();
                for (int i = 0; i < array.length(); i++)
                    cached.add((M) parseObject(array.getJSONObject(i)));
                items = cached;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    public void reset() {
    }

    public List<M> loadCachedList() {
        return null;
    }

    public Cancelable requestList(Callback2<R> onSuccess, Callback2<R> onError, TaskScheduler onTimeout) {
        return null;
    }

    public String getCache() {
        return LocalDataStore.get(cacheKey);
    }

    public void setCache(String json) {
        LocalDataStore.put(cacheKey, json);
    }

    public BaseModel parseObject(JSONObject json) {
        return null;
    }
}
