package zaltenix.iasst.base.async;

import android.support.annotation.NonNull;

import zaltenix.iasst.common.Callback2;

public class DispatchBase<T> extends Callback2<T> {
    /**
     * If no downstream callback is set, the call is silently dropped.
     */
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
