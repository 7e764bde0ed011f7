/*
 * Base presenter holding a model, a view and Bindable listeners. open starts the viewClass
 * activity with a random callback id and registers a callback under that id. When the callback
 * runs it does these steps in order: clear the opening flag, pass the view to the caller's
 * callback, then call onViewReady, onStart and finally the scheduler's onTick. Subclasses store
 * the view in that caller callback, so it has to run before onViewReady.
 */
package zaltenix.iasst.base.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class Presenter<M extends Model, V extends BaseActivity> {
    public M model;
    public BaseActivity view;
    public List<Bindable> listeners = new ArrayList<>();

    /**
     * Must be set before open; it is both the Intent target and the "viewclass" extra.
     */
    protected Class viewClass;
    boolean started = false;

    public void addListener(Bindable t) {
        this.listeners.add(t);
    }


    public void setView(BaseActivity v) {
        this.view = v;
    }

    public int getItemHeight(ItemPosition p) {
        return 0;
    }

    public void onViewReady() {
    }

    public void onStart() {
    }

    /**
     * Static, so it is shared by every presenter: while any open is pending, further calls show a
     * toast and return. Only the registered callback clears it.
     */
    static boolean opening = false;
    public void open(final TaskScheduler scheduler, final Callback2<BaseActivity> callback) {
        if(opening){
            ToastUtil.showToast(StringResources.getString(R.string.msg_base_openingview));
            return;
        }
        opening = true;
        Intent intent = new Intent(AppContext.activity, viewClass);
        // The random id keys the registered callback so that the opened activity can find this
        // callback.
        String callbackId = UUID.randomUUID().toString();
        intent.putExtra("callbackid", callbackId);
        intent.putExtra("viewclass", this.viewClass.toString());
        BaseActivity.registerCallback(callbackId, new Callback2<BaseActivity>() {
            @Override
            public void onResult(BaseActivity view) {
                opening = false;
                callback.onResult(view);
                onViewReady();
                onStart();
                if (scheduler != null) {
                    scheduler.onTick();
                }
            }
        });
        AppContext.activity.startActivity(intent);
    }
}
