/*
 * Read-only record with a name, code, note, date, and integer status and count.
 */
package zaltenix.iasst.base.contract;

import java.util.Date;

public interface Record {
    public String getName();
    public String getCode();
    public String getNote();
    public Date getDate();
    public int getStatus();
    public int getCount();
}
