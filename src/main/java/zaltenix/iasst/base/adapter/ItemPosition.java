/*
 * Carries a row index and a mode to renderers, where mode 0 means a list item.
 */
package zaltenix.iasst.base.adapter;

public class ItemPosition {
    public int index;
    //0-listitem
    public int mode;
}
