/*
 * Shows a server-described message dialog as an option picker whose entries are the dialog's
 * buttons, and runs the action named by the chosen button. An "openList" action first fetches the
 * app list as JSON, parses it into a tree of app models, and searches that tree for the display
 * title of the target item type before opening the list.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.approval2.DialogAction;
import zaltenix.iasst.t1.model.approval2.ItemListLoader;
import zaltenix.iasst.t1.model.approval2.MessageDialog;

public class DialogController {
    MessageDialog model;
    ItemListLoader actionLoader;

    OptionPickerDialog dialog;
    List<String> titles;

    public DialogController(MessageDialog model) {
        this.model = model;
        actionLoader = new ItemListLoader();
    }

    public void show() {
        // The picker is built only on the first call; later calls reshow the same dialog, so
        // changes to the model after that are not picked up.
        if (dialog == null) {
            dialog = new OptionPickerDialog();
            if (model.title != null) dialog.setTitle(model.title);
            if (model.buttons != null) {
                // Titles are added in the order of model.buttons, so the index the picker returns
                // maps straight back to the same button.
                titles = new ArrayList<String>();
                for (DialogAction action : model.buttons) {
                    titles.add(action.title);
                }

                dialog.setItems(titles, new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull Integer data) {
                        handleAction(model.buttons.get(data));
                    }
                });
            }

            if (model.showClose) {
                dialog.setCloseButton(StringResources.getString(R.string.popup_close));
            }
        }

        dialog.show();
    }

    private void handleAction(DialogAction action) {
        // A button with no action name does nothing when picked.
        if (action.actName == null) return;

        // The three names are checked one after another; a name that matches none of them is
        // ignored.
        if (action.actName.equals("close")) {
            BaseActivity.showDefault();
        }

        if (action.actName.equals("openBill")) {
            DialogHelper.runShow(action.itemType, action.billId);
        }
        if (action.actName.equals("openList")) {
            Callback2<String> callback = new Callback2<String>() {
                @Override
                public void onResult(String title) {
                    if (title == null) title = action.itemType;
                    DialogHelper.runList(title, action.itemType);
                }
            };
            actionLoader.loadItems(new Callback2<JSONArray>() {
                @Override
                public void onResult(JSONArray data) {
                    // Each missing piece stops the chain silently: a null response, a list that
                    // failed to parse, or an item type not found in the tree all leave the list
                    // unopened.
                    if (data == null) return;
                    List<T1AppModel> apps = parseApps(data);
                    if (apps == null) return;
                    String title = findTitle(action.itemType, apps);
                    if (title == null) return;

                    callback.onResult(title);
                }
            });
        }
    }

    private List<T1AppModel> parseApps(JSONArray data) {
        List<T1AppModel> model = new ArrayList<>();
        try {
            int count = data.length();
            for (int i = 0; i < count; ++i) {
                JSONObject temp = (JSONObject) data.getJSONObject(i);
                T1AppModel app = new T1AppModel(temp);

                model.add(app);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One malformed entry discards the whole list rather than returning the entries parsed
            // so far.
            model = null;
        }
        return model;
    }

    // searches the app tree recursively for the title of the given item type
    private String findTitle(String itemType, List<T1AppModel> items) {
        for (T1AppModel item : items) {
            // Each node is checked before its children, so the first match in depth-first order
            // wins; a top-level match is returned even if a child also matches.
            if (item.name != null && item.name.equals(itemType)) return item.title;


            if (item.items.size() <= 0) continue;

            String title = findTitle(itemType, item.items);
            if (title != null) return title;
        }

        return null;
    }
}
