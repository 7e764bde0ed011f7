/*
 * Presenter for the sign-location list. onStart titles the page, sends request results and model
 * changes to the view, then starts a first-page load. loadItems gives callers the list from cache
 * when one is present and fetches it otherwise.
 */
package zaltenix.iasst.t1.items;

import java.util.List;

import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.items.SignListModel;
import zaltenix.iasst.t1.model.items.SignLocation;
import zaltenix.iasst.t1.view.Item.FlatItemListView;

public class SignListController extends ItemCellBase<SignListModel, SignLocation> {


    public SignListController(){
        model = new SignListModel();
    }

    /**
     * This constructor also sets a request handler and switches the view class to
     * FlatItemListView; onStart later replaces that handler with the view.
     */
    public SignListController(RequestListener handler){
        model = new SignListModel();
        model.httpHandler = handler;
        // 改变view class
        viewClass = FlatItemListView.class;
    }

    @Override
    public void restart() {
        // A first-page load through the presenter, so the result also reaches the view's listeners.
        load(true);
    }

    @Override
    public void onStart() {
        // 设置标题
        view.setTitle(StringResources.getString(R.string.index_app_sign));
        // 注册网络请求接收者
        model.httpHandler = view;
        // 设置model变化观察者
        addListener((Bindable) view);
        // 加载数据
        restart();
    }

    /**
     * Any non-null cached list, even an empty one, is handed to the callback at once; only a null
     * cache leads to model.fetchList.
     */
    public void loadItems(Callback2<List<SignLocation>> callback){
        List<SignLocation> list = model.loadCachedList();
        if(list == null){
            model.fetchList(callback);
        }
        else {
            callback.onResult(list);
        }
    }
}
