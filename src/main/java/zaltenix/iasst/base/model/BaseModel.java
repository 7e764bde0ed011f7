package zaltenix.iasst.base.model;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;

/**
 * A model that loads over HTTP; request errors and timeouts go to httpHandler (the screen), which
 * may be null.
 */
public class BaseModel<R extends ResponseData> implements Model {
    public RequestListener httpHandler;

    /**
     * The server's refusal (a response) or a failed transport (no response) shows the error view,
     * which runs retry when tapped.
     */
    public Callback2<R> GetErrorCallback(final String requestName, final TaskScheduler retry) {
        return new Callback2<R>() {
            @Override
            public void onResult(@NonNull R response) {
                // With no httpHandler, errors and timeouts go nowhere.
                if (httpHandler != null)
                    httpHandler.sendRequest(requestName, response, retry);
            }

            // onTick is the path with no response; the null response tells the handler that no
            // response came.
            @Override
            public void onTick() {
                if (httpHandler != null)
                    httpHandler.sendRequest(requestName, null, retry);
            }
        };
    }

    /**
     * Only onTick is overridden. A timeout carries no response and goes to cancelRequest, not
     * sendRequest.
     */
    public Callback2<R> GetTimeoutCallback(final String requestName, final TaskScheduler retry) {
        return new Callback2<R>() {
            @Override
            public void onTick() {
                if (httpHandler != null)
                    httpHandler.cancelRequest(requestName, null, retry);
            }
        };
    }
}
