/*
 * Opens an activity of type V and keeps it as openedView. Once it is ready, the model's
 * httpHandler and the presenter's view both point to it. updateModel hands a new model to each
 * ListViewPage among the listeners and ignores other listeners; it does not replace this.model.
 */
package zaltenix.iasst.base.presenter;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

/**
 * The presenter has an model,and is responsible for loading the view
 * M is Model type,V is View type.
 */
public class ModelPresenter<M extends BaseModel, V extends BaseActivity> extends Presenter<M, V> {
    public V openedView;

    public void loadView(final TaskScheduler scheduler) {
        this.open(scheduler, new Callback2<BaseActivity>() {
            @Override
            public void onResult(@NonNull BaseActivity result) {
                // The cast is unchecked, so a result that isn't a V fails only where it is later
                // used as one.
                openedView = (V) result;
            }
        });
    }

    @Override
    public void onViewReady() {
        if (this.model != null) {
            this.model.httpHandler = openedView;
        }
        this.setView(openedView);
    }

    public void updateModel(M model) {
        for (Bindable row : listeners) {
            if (row instanceof ListViewPage) {
                ListViewPage page = (ListViewPage) row;
                page.setModel(model);
            }
        }
    }
}
