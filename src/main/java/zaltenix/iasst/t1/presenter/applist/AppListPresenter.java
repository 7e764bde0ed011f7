/*
 * Presenter for the app list: it builds a T1AppRepository as its paged model and hands the loaded
 * items to the IT1AppList view. A static helper reads the JSON cached under the "T1Apps" key in
 * LocalStorage and parses each entry of its "items" array into a T1AppModel. It then searches the
 * top level and one level of sub-apps for a matching name.
 */
package zaltenix.iasst.t1.presenter.applist;

import com.zaltenix.api.IT1AppList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.presenter.PagedPresenter;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.App.T1AppRepository;
import zaltenix.iasst.t1.net.LocalStorage;

public class AppListPresenter extends PagedPresenter<T1AppRepository, T1AppModel> {

    protected IT1AppList appListView;

    public AppListPresenter(IT1AppList viewI) {
        appListView = viewI;

        model = new T1AppRepository();
    }

    @Override
    public void syncViews() {
        // Both checks are needed: items is null until the paged base class has loaded, and the
        // view may be null, so syncing before either is ready does nothing.
        if (items != null && appListView != null) {
            appListView.SyncList(items);
        }
    }

    // Looks up the title of an app or one of its sub-apps by name in the cached app list.
    public static String findTitle(String name) {
        String content = LocalStorage.get("T1Apps");
        if (content != null && content.length() > 0) {
            List<T1AppModel> rootItems = new ArrayList<>();
            try {
                // A malformed cache is only logged. Entries parsed before the failure stay in
                // rootItems and are still searched below.
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    T1AppModel t1AppModel = new T1AppModel(item);

                    rootItems.add(t1AppModel);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Two levels are searched, and a root is checked before its children, so a root that
            // shares its name with a sub-app wins. Null comes back when nothing matches or the
            // cache is empty.
            for (T1AppModel item : rootItems) {
                if(name.equals(item.name)) {
                    return item.title;
                }
                if (item.items != null && item.items.size() > 0) {
                    for (T1AppModel item_sub : item.items) {
                        if(name.equals(item_sub.name)) {
                            return item_sub.title;
                        }
                    }
                }
            }
        }

        return null;
    }
}
