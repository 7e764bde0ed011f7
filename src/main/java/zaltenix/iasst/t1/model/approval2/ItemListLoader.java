/*
 * Supplies the item configuration array. It reads the array from the LocalStorage key T1Items when
 * cached; otherwise it fetches it with T1ItemsApi.getItems and caches the whole response.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

//项目配置
public class ItemListLoader extends BaseModel<T1Response> {
    /**
     * A valid cache answers synchronously. A cache that fails to parse or lacks items is set to
     * "", and the recursive call then takes the server branch. No callback happens if the server
     * gives a null response or null json, and no error or timeout handlers are passed.
     */
    public void loadItems(final Callback2<JSONArray> callback) {
        String itemString = LocalStorage.get("T1Items");
        if (itemString != null && itemString.length() > 0) {
            //缓存还存在时，直接返回缓存数据
            try {
                JSONObject json = new JSONObject(itemString);
                // If the cache is corrupt it is cleared and the items are loaded from the server.
                callback.onResult(json.getJSONArray("items"));
            } catch (JSONException e) {
                e.printStackTrace();
                LocalStorage.put("T1Items", "");
                loadItems(callback);
            }
        } else {
            T1ItemsApi.getItems("", new Callback2<T1Response>() {
                @Override
                public void onResult(T1Response response) {
                    if (response != null && response.json != null) {
                        //先更新本地缓存，以后不用再次调用
                        LocalStorage.put("T1Items", response.json.toString());
                        //然后更新外部的Items列表
                        try {
                            callback.onResult(response.json.getJSONArray("items"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null, null);
        }
    }
}
