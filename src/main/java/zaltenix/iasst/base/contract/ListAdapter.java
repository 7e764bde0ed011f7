package zaltenix.iasst.base.contract;

/**
 * 列表数据适配器
 */
public interface ListAdapter<M> extends ItemAdapter<M> {

}
