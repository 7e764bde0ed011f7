/*
 * Supplies Record objects: loaded through a callback, read directly, or refreshed.
 */
package zaltenix.iasst.base.contract;

import zaltenix.iasst.common.Callback2;

public interface DataSource {
    public void loadRecords(final Callback2<Record> callback);
    public Record getRecord();
    public void refresh();
}
