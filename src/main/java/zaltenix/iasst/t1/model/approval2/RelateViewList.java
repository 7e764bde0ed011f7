/*
 * Loads the related views for one item type through ApiClient.getRelationView and collects them in
 * relates. When updateOnly is set, only views whose showInUpdate is true are kept. Completion is
 * reported through two TaskSchedulers. success ticks once after the whole array is parsed. error
 * ticks on a null or empty array, a JSON error, a server error or a timeout.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

//相关单据
public class RelateViewList {
    public List<RelateView> relates;
    //附加参数
    private String itemType;
    private boolean updateOnly = false;

    public RelateViewList(String itemType, boolean updateOnly) {
        this.itemType = itemType;
        this.updateOnly = updateOnly;
        this.relates = new ArrayList<>();
    }

    /**
     * relates is never cleared here, so calling load again appends to the earlier entries. After a
     * JSON error, views parsed before the failing index also remain. The error scheduler itself is
     * passed as the timeout handler, so a timeout ticks it directly.
     */
    public void load(final TaskScheduler success, final TaskScheduler error) {
        RequestParams params = new RequestParams();
        params.put("itemType", itemType);
        ApiClient.getRelationView(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response response) {
                if (response.jsonArray != null && response.jsonArray.length() > 0) {
                    try {
                        for (int index = 0; index < response.jsonArray.length(); index++) {
                            RelateView view = new RelateView(response.jsonArray.getJSONObject(index));
                            if(!updateOnly || view.showInUpdate)
                                relates.add(view);
                        }
                        if (success != null)
                            success.onTick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Error", "T1RelateViewListModel GetRelateView json error: " + e.getMessage());
                        if (error != null)
                            error.onTick();
                    }
                } else {
                    if (error != null)
                        error.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                if (error != null)
                    error.onTick();
            }

            @Override
            public void onTick() {
                if (error != null)
                    error.onTick();
            }
        }, error);
    }
}
