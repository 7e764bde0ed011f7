/*
 * Thin adapters over HttpHelper's get3 and post3, passing a new T1Response with each call. The two
 * filter variants wrap success so that a response whose success flag is false goes to the error
 * callback instead. The plain variants pass every response to success unchanged.
 */
package zaltenix.iasst.t1.net;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.TaskScheduler;

public class HttpRequests {
    /**
     * No filtering happens here: success also receives responses whose success flag is false.
     */
    public static Cancelable send(String url, final Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler scheduler) {
        return HttpHelper.get3(url, success, error, scheduler, new T1Response());
    }

    public static Cancelable sendWithParams(String url, RequestParams params, final Callback2<T1Response> success, Callback2<T1Response> error, TaskScheduler scheduler) {
        return HttpHelper.post3(url, params, success, error, scheduler, new T1Response());
    }

    /**
     * error is also handed to get3 directly, so it receives failures that get3 reports itself as
     * well as responses flagged unsuccessful. A null callback is simply skipped.
     */
    public static Cancelable sendWithSuccessFilter(String url, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler scheduler) {
        return HttpHelper.get3(url, new Callback2<T1Response>(){
            @Override
            public void onResult(@NonNull T1Response r) {
                if (r.success) {
                    if (success != null) success.onResult(r);
                } else {
                    if (error != null) error.onResult(r);
                }
            }
        },error,scheduler, new T1Response());
    }

    public static Cancelable sendWithParamsAndSuccessFilter(String url, RequestParams params, final Callback2<T1Response> success, final Callback2<T1Response> error, TaskScheduler scheduler) {
        // Same routing as sendWithSuccessFilter, but with params sent through post3.
        return HttpHelper.post3(url, params, new Callback2<T1Response>(){
            @Override
            public void onResult(@NonNull T1Response r) {
                if (r.success) {
                    if (success != null) success.onResult(r);
                } else {
                    if (error != null) error.onResult(r);
                }
            }
        }, error, scheduler, new T1Response());
    }

}
