/*
 * Presenter with its view type fixed to BaseActivity; onViewReady only calls the inherited empty
 * hook.
 */
package zaltenix.iasst.base.presenter;

import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.list.BaseActivity;

public class SimplePresenter<M extends Model> extends Presenter<M,BaseActivity > {

    @Override
    public void onViewReady(){
        super.onViewReady();
    }
}
