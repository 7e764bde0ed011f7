package zaltenix.iasst.base.model;

import android.support.annotation.NonNull;

import org.json.JSONObject;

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
    public String cacheKey;
    public String listKey;
    protected List<M> items;

    @Override
    public Cancelable loadItems(final Callback2<List<M>> callback) {
        return fetchList(new Callback2<List<M>>() {
            @Override
            public void onResult(@NonNull List<M> result) {
                items = result;
                callback.onResult(result);
            }
        });
    }

    public Cancelable fetchList(Callback2<List<M>> callback) {
        return null;
    }

    @Override
    public List<M> getItems() {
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
