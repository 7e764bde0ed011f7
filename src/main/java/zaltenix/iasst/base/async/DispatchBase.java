/*
 * Forwards completion and results to the optional callback field, and does nothing when that field
 * is null; execute and onTick go through onComplete, which subclasses override to pick a thread,
 * while run calls runCallback directly.
 */
package zaltenix.iasst.base.async;

import android.support.annotation.NonNull;

import zaltenix.iasst.common.Callback2;

public class DispatchBase<T> extends Callback2<T> {
    public void execute() {
        onComplete();
    }

    public void run() {
        runCallback();
    }

    /**
     * schedule() ends here: the task runs as if executed.
     */
    @Override
    public void onTick() {
        onComplete();
    }

    public void runCallback() {
        if (callback != null)
            callback.onComplete();
    }

    public void runCallback(@NonNull final T result) {
        if (callback != null)
            callback.onResult(result);
    }

    Callback2 callback;
}
