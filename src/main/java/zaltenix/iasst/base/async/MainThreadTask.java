/*
 * Posts completion and results to the main looper's queue, so the callback runs on the main thread
 * after the calling code returns; each call makes a new Handler.
 */
package zaltenix.iasst.base.async;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class MainThreadTask<T> extends DispatchBase<T> {
    @Override
    public void onComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The qualifier reaches DispatchBase.run, which calls runCallback, rather than
                // this Runnable's own run.
                MainThreadTask.this.run();
            }
        });
    }

    @Override
    public void onResult(@NonNull final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runCallback(result);
            }
        });
    }
}
