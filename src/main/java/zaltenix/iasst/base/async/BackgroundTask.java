/*
 * Runs DispatchBase's completion or result delivery on a new thread set to background priority, so
 * onComplete and onResult return at once and the callback runs later off the calling thread; each
 * call starts its own thread.
 */
package zaltenix.iasst.base.async;

import android.os.Process;
import android.support.annotation.NonNull;

public class BackgroundTask<T> extends DispatchBase<T> {

    @Override
    public void onComplete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runCallback();
            }
        }).start();
    }

    @Override
    public void onResult(@NonNull final T result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runCallback(result);
            }
        }).start();
    }
}
