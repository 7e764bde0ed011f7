/*
 * Pages list data from a ListModel. load asks the model for items asynchronously, stores the
 * result and pushes it to each ListViewPage listener through syncViews. fetchItems does the same
 * with the items the model already holds. restart cancels the pending request and loads again
 * without resetting the model.
 */
package zaltenix.iasst.base.presenter;

import java.util.List;

import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;

public class PagedPresenter<LM extends ListModel<M>, M extends Model> extends SimplePresenter<LM> {
    protected List<M> items;
    public Cancelable request;

    public void fetchItems() {
        List<M> items = model.getItems();
        // A null list leaves the items unchanged and skips the sync.
        if (items != null) {
            this.items = items;
            this.syncViews();
        }
    }

    public void restart() {
        if (this.request != null) {
            this.request.cancel();
        }
        // load(false) does not reset the model, so loading goes on from its current state.
        this.load(false);
    }

    public void load(boolean isFirstPage) {
        if (isFirstPage) {
            this.model.reset();
        }
        // Only the latest request handle is kept, and that one is what restart cancels.
        this.request = model.loadItems(new Callback2<List<M>>() {
            @Override
            public void onResult(List<M> result) {
                // Each result replaces items rather than being appended to them.
                items = result;
                syncViews();
            }
        });
    }

    public void syncViews() {
        for (Bindable row : this.listeners) {
            if (row instanceof ListViewPage) {
                ListViewPage page = (ListViewPage) row;
                page.SyncList(items);
            }
        }
    }
}
