package zaltenix.iasst.base.contract;

import java.util.List;

import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.Callback2;

/**
 * 用来描述集合数据
 */
public interface ListModel<M extends Model> extends Model {
    //加载数据
    public Cancelable loadItems(Callback2<List<M>> allItemsCallback);
    //直接获取当前的数据
    public List<M> getItems();
    //重新来
    public void reset();
}
