/*
 * Loads the list of approval item types and keeps it as categories, along with totalCount, the sum
 * of their counts as a string. Each call rebuilds the list from the latest reply. On an error
 * reply or an unreadable item, the GetCategoryList error callback runs with a retry that calls
 * loadCategories again.
 */
package zaltenix.iasst.t1.model.approval;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class CategoryListModel extends BaseModel<T1Response> {
    public String totalCount = "";
    public List<CategoryItem> categories = new ArrayList<>();

    public void loadCategories(final TaskScheduler onDone) {
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                loadCategories(onDone);
            }
        };

        RequestParams params = new RequestParams();
        Callback2<T1Response> onSuccess = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                // Cleared before parsing, so after a parse failure the list holds only the items
                // read before that failure.
                categories.clear();
                int total = 0;
                try {
                    for (int i = 0; i < response.jsonArray.length(); i++) {
                        CategoryItem item = new CategoryItem(response.jsonArray.getJSONObject(i));
                        categories.add(item);
                        // Empty counts add nothing: counts "3", "" and "2" give a total of 5. A
                        // non-numeric count throws NumberFormatException, which the JSONException
                        // catch below does not handle.
                        if (!item.count.isEmpty()) {
                            total += Integer.parseInt(item.count);
                        }
                    }
                    // A zero total sets totalCount to "", as on first load, rather than "0".
                    totalCount = total > 0 ? String.valueOf(total) : "";
                    if (onDone != null) {
                        onDone.onTick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetErrorCallback("GetCategoryList", retry).onTick();
                }
            }
        };
        T1ItemsApi.getItemTypeList(params, onSuccess, GetErrorCallback("GetCategoryList", retry));
    }
}
