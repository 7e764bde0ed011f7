/*
 * Lists the log files in the directory that LogService reports and keeps the ones from the same
 * run as the last file. It also deletes the files found by the last listing. fetchList must run
 * before deleteLogs, because deleteLogs works on the array that fetchList stores.
 */
package zaltenix.iasst.base.log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.receiver.LogService;

public class LogModel extends BaseListModel<LogEntry, ResponseData> {
    public List<LogEntry> entries;
    /**
     * Holds the full listing, including files that the prefix filter leaves out of entries.
     */
    public File[] files;
    public String datePrefix;

    @Override
    public Cancelable fetchList(Callback2<List<LogEntry>> callback2) {
        String path = LogService.getLogDir();
        entries = new ArrayList<>();
        if (path != null && path.length() > 0) {
            files = (new File(path)).listFiles();
            if (files != null && files.length > 0) {
                //只保留文件名前缀与最后一个日志文件相同的日志
                String lastName = files[files.length - 1].getName();
                // The prefix is the first 17 characters, or the whole name if it is shorter. For
                // example, a last file named abcdefghij (10 characters) keeps only files whose own
                // prefix equals abcdefghij, so abcdefghijk is left out. listFiles guarantees no
                // order, so "last" means last in array order.
                datePrefix = lastName.substring(0, Math.min(17, lastName.length()));
                for (File file : files) {
                    String name = file.getName();
                    if (name.substring(0, Math.min(17, name.length())).equals(datePrefix)) {
                        entries.add(new LogEntry(file));
                    }
                }
            }
            callback2.onResult(entries);
        } else {
            callback2.onResult(entries);
        }
        return null;
    }

    /**
     * Deletes every file from the last listing, not just the filtered entries. It does nothing if
     * fetchList has not yet found any files.
     */
    public void deleteLogs() {
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
