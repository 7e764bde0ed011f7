/*
 * Base for controllers that turn a list of action items into bottom-bar buttons; subclasses supply
 * the items through getItems and wire up taps in execute. loadItems filters each item against the
 * layout button list that fetchSource fills in. Items that require a permission are also checked
 * against the permission marks cached for the template. Each item that passes gets a button whose
 * tap hands the item to the callback.
 */
package zaltenix.iasst.t1.billing.action;

import java.util.List;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.ListBottomBar;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public abstract class AbstractActionController {
    public BaseFormPresenter controller;
    FormModel model;
    public BaseActivity host;

    List<ActionItem> items;

    /**
     * Makes loadItems one-shot, so repeated execute calls do not add duplicate buttons.
     */
    boolean loaded = false;

    ListBottomBar listView;

    public AbstractActionController() { }

    public AbstractActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        this.controller = controller;
        this.model = model;
        this.host = host;

        this.listView = new ListBottomBar(host);
    }

    void loadItems(Callback2<ActionItem> callback) {
        // A null item list returns before loaded is set, so a later call can still load once items
        // are available.
        if (loaded || getItems() == null) return;

        loaded = true;

        fetchSource();

        for (ActionItem item : getItems()) {
            if (!isAllowed(item)) continue;

            if (!item.authPerm) {
                dispatch(item, callback);
                continue;
            }

            // permission-bound items need at least one matching permission mark
            List<Integer> mark = model.loaderCache.getMarks(model.templateName);
            for (Integer i : mark) {
                // Every bit of item.mark must be set in the mark: with item.mark 6, a mark of 7
                // passes (7 & 6 = 6) and a mark of 4 fails (4 & 6 = 4). An empty mark list adds no
                // button.
                if ((i & item.mark) == item.mark) {
                    dispatch(item, callback);
                    break;
                }
            }
        }
    }

    private void dispatch(final ActionItem item, final Callback2<ActionItem> callback) {
        listView.addButton(item.title, new TaskScheduler() {
            @Override
            public void onTick() {
                callback.onResult(item);
            }
        });
    }

    protected List<ActionItem> getItems() {
        return null;
    }

    public String getTypeName() { return null; }

    protected void fetchSource() {
        if (controller.getFormData().getLayout() != null)
            items = controller.getFormData().getLayout().getButtons();
    }

    private Boolean isAllowed(ActionItem item) {
        // When there is no layout list, or the item has no id, the item is allowed; otherwise its
        // id must appear in the layout list.
        if (items == null || item.id == null) return true;

        for (ActionItem actionItem : items) {
            if (actionItem.id != null && actionItem.id.equals(item.id)) return true;
        }

        return false;
    }

    public abstract void execute();
}
