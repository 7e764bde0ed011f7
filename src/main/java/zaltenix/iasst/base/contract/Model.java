/*
 * Marker interface with no methods, used as the bound on ListModel's item type.
 */
package zaltenix.iasst.base.contract;

public interface Model {
}
