/*
 * Marker interface with no methods; ItemAdapter extends it.
 */
package zaltenix.iasst.base.contract;

public interface Bindable {
}
