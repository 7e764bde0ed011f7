/*
 * Wraps one log file as a list model item.
 */
package zaltenix.iasst.base.log;

import java.io.File;

import zaltenix.iasst.base.model.BaseModel;

public class LogEntry extends BaseModel {
    public File file;

    public LogEntry(File file) {
        this.file = file;
    }
}
