/*
 * Keeps a list of SortItem rows and the rows in the SortOrderPanel in the same order. When the
 * panel fires its callback, fields are loaded from SearchController and appended to both. Each
 * item's up, down and delete actions edit the two lists at the same indices, then renumber
 * positions, then refresh the panel. toJson writes the ordered fields and the panel's sort order
 * into the object it is given.
 */
package zaltenix.iasst.t1.b.k.search;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.view.T1Module.Search.SortOrderPanel;

public class SortPresenter {

    SearchController source;
    List<SortItem> items = new ArrayList<>();
    SortOrderPanel panel = new SortOrderPanel();

    public SortPresenter(SearchController source) {
        this.source = source;
        // Binding happens in the constructor, so the panel's callback is ready as soon as the
        // presenter exists.
        bindCallbacks();
    }

    private void bindCallbacks() {
        panel.callback = new TaskScheduler() {
            @Override
            public void onTick() {
                source.loadItems(new Callback2<List<FormField>>() {
                    @Override
                    public void onResult(@NonNull List<FormField> list) {
                        for (FormField i : list) {
                            // items.size() is the index the new item is about to take. Each load
                            // appends its fields after whatever is already in the list.
                            final SortItem item = createItem(i, items.size());
                            items.add(item);
                            panel.addAdapter(item);
                        }
                        panel.refresh();
                    }
                });
            }
        };
    }

    private SortItem createItem(FormField f, int p) {
        final SortItem item = new SortItem(f, p);
        item.upAction = new TaskScheduler() {
            @Override
            public void onTick() {
                // Moving up inserts a copy one slot higher, which pushes the original down to
                // position+1, and then removes that original. Example: [A,B,C] with B at 1 becomes
                // [B,A,B,C], then [B,A,C].
                if (item.position != 0) {
                    items.add(item.position - 1, item);
                    panel.addAdapterAt(item, item.position - 1);

                    items.remove(item.position + 1);
                    panel.removeItem(item.position + 1);

                    updateIndices();
                    panel.refresh();
                }
            }
        };
        item.downAction = new TaskScheduler() {
            @Override
            public void onTick() {
                if (item.position != items.size() - 1) {
                    // Inserting at position+2 places the copy after the next neighbour and leaves
                    // the original at position. Example: [A,B,C] with B at 1 becomes [A,B,C,B],
                    // then [A,C,B].
                    items.add(item.position + 2, item);
                    panel.addAdapterAt(item, item.position + 2);

                    items.remove(item.position);
                    panel.removeItem(item.position);

                    updateIndices();
                    panel.refresh();
                }
            }
        };
        item.deleteAction = new TaskScheduler() {
            @Override
            public void onTick() {
                // Deletion removes the row at its current index from both lists. The later rows
                // shift down and are renumbered next.
                items.remove(item.position);
                panel.removeItem(item.position);

                updateIndices();
                panel.refresh();
            }
        };
        return item;
    }

    /**
     * The actions locate rows only through position, so a skipped renumbering would make the next
     * move or delete act on the wrong index.
     */
    private void updateIndices() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).position = i;
        }
    }

    public View getView() {
        return panel.rootView;
    }

    public JSONObject toJson(JSONObject json) {
        JSONArray arr = new JSONArray();
        for (SortItem i : items) {
            arr.put(i.toJson());
        }
        try {
            json.put("sortItems", arr);
            // The sort direction is taken from the panel, not from the items.
            json.put("sortType", panel.sortOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
