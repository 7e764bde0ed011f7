/*
 * Adds to PagedPresenter an opened view of type V that also acts as the item adapter.
 * loadWithCallback opens the activity and stores it. onViewReady wires the model's request
 * listener and the presenter's view to it. A first-page load empties the view's list before
 * fetching, and syncViews sends results straight to the view when there are no listeners.
 */
package zaltenix.iasst.base.presenter;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.contract.ItemAdapter;
import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ListBase;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

/**
 * List presenter whose opened view also serves as the ItemAdapter, held in openedView.
 */
public class ListPresenter<LM extends ListModel<M>, V extends ItemAdapter<M>, M extends Model> extends PagedPresenter<LM, M> {
    public V openedView;

    public void loadWithCallback(final TaskScheduler scheduler) {
        this.open(scheduler, new Callback2<BaseActivity>() {
            @Override
            public void onResult(@NonNull BaseActivity result) {
                // Presenter.open runs this callback before onViewReady, so openedView is already
                // set there.
                openedView = (V) result;
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewReady() {
        // model must be a BaseModel or null for this cast to succeed.
        BaseModel baseModel = (BaseModel)this.model;
        if (baseModel != null && this.openedView instanceof RequestListener) {
            baseModel.httpHandler = (RequestListener) openedView;
        }
        if (this.openedView instanceof BaseActivity) {
            this.setView((BaseActivity) this.openedView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load(boolean isFirstPage) {
        if (isFirstPage) {
            // A first-page load needs openedView to be a ListBase; its rows are cleared before the
            // request so that old rows are gone when the new page arrives.
            ListBase listBase = (ListBase) this.openedView;
            if(listBase!=null){
                listBase.reset();
                // always clear items
                listBase.items.clear();
            }
        }
        super.load(isFirstPage);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void syncViews() {
        // With no listeners the items go to the opened view; otherwise only ListViewPage listeners
        // receive them.
        if (this.listeners.size() == 0) {
            ListBase listBase = (ListBase) this.openedView;
            if(listBase!=null){
                listBase.SyncList(items);
            }
        } else {
            super.syncViews();
        }
    }
}
