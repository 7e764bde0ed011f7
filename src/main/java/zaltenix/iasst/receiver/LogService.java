/*
 * A started service that copies the app's log into numbered files. onCreate stamps the start time
 * as the file-name prefix. It then either runs logcat and copies its lines from a reader thread,
 * or, when logcat cannot start, replaces System.out and System.err with tee streams. Both paths
 * end in the synchronized write, which rolls over to a new part by size. onDestroy stops the
 * source, restores the streams and closes the file.
 */
package zaltenix.iasst.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zaltenix.iasst.base.base.AppContext;

/**
 * Writes the app's log into files under getLogDir(): the files of one start share the 17-character
 * start time "yyyy-MM-dd HHmmss" in their names, with a new part every 512 KB. The log is logcat's;
 * where logcat can't be run, it is what the process prints to System.out and System.err.
 */
public class LogService extends Service {
    /**
     * Checked before each write, so a part can grow past this by up to one write. Example: with
     * 524200 bytes written, a 100-byte line still goes into that part, and the next write opens
     * part 2.
     */
    private static final int PART_SIZE = 512 * 1024;

    private String prefix;
    /**
     * Starts at 0 and is raised before each file opens, so the first file ends in "_1.log".
     */
    private int part;
    /**
     * Counts bytes in the current part only and is reset when a new part opens.
     */
    private int written;
    private OutputStream file;
    private Process logcat;
    private PrintStream stdout, stderr;

    public static String getLogDir() {
        Context context = AppContext.context;
        return context == null ? null : new File(context.getFilesDir(), "log").getPath();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefix = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.US).format(new Date());
        try {
            // "-v time" adds a timestamp to each logcat line.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
        } catch (IOException e) {
            Log.i("LogService", "no logcat: " + e.getMessage());
            stdout = System.out;
            stderr = System.err;
            // The originals are kept for restoring in onDestroy; the new streams flush
            // automatically on println.
            System.setOut(new PrintStream(new TeeStream(stdout), true));
            System.setErr(new PrintStream(new TeeStream(stderr), true));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream(), "UTF-8"));
                    String line;
                    // Ends when logcat's output closes, which happens when onDestroy destroys the
                    // process.
                    while ((line = reader.readLine()) != null) {
                        // readLine drops the line end, so it is put back before writing.
                        byte[] bytes = (line + "\n").getBytes("UTF-8");
                        write(bytes, 0, bytes.length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Synchronized because the reader thread and any thread printing through the tee streams all
     * call it.
     */
    private synchronized void write(byte[] bytes, int offset, int count) {
        // A null prefix marks a destroyed service, so late writes are dropped.
        if (prefix == null) return;
        try {
            if (file == null || written >= PART_SIZE) {
                if (file != null) file.close();
                File dir = new File(getFilesDir(), "log");
                dir.mkdirs();
                part++;
                file = new FileOutputStream(new File(dir, prefix + "_" + part + ".log"));
                written = 0;
            }
            file.write(bytes, offset, count);
            file.flush();
            written += count;
        } catch (IOException e) {
            Log.i("LogService", "write error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Destroying logcat first closes the reader thread's input.
        if (logcat != null) logcat.destroy();
        // Set only on the fallback path, so the streams are restored only when they were replaced.
        if (stdout != null) {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        // Holds the same lock as write, so a write in progress finishes before the file closes.
        synchronized (this) {
            try {
                if (file != null) file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
            prefix = null;
        }
        super.onDestroy();
    }

    /** Passes the process's output on and writes a copy into the log file. */
    private class TeeStream extends OutputStream {
        private final OutputStream out;

        TeeStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            // Routed through the array version so a single byte reaches both the original stream
            // and the file.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int count) throws IOException {
            // The original stream gets the bytes first, and write handles its own file errors, so
            // console output goes on whatever happens to the file.
            out.write(bytes, offset, count);
            LogService.this.write(bytes, offset, count);
        }
    }
}
