package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static zaltenix.iasst.TestSupport.toast;
import static zaltenix.iasst.TestSupport.waitFor;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.net.HttpRequests;
import zaltenix.iasst.t1.net.T1Response;

/** A model's request against the local server: its answer, a refusal, a failed request and a timeout reach the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpModelTest.ShortTimeouts.class)
public class HttpModelTest {
    /** The app's client with 1 s timeouts instead of 100 s, so a test sees a timeout soon. */
    @Implements(HttpHelper.class)
    public static class ShortTimeouts {
        /**
         * Replaces the factory for every client the app builds, so each request in this test gives
         * up after 1 s.
         */
        @Implementation
        public static AsyncHttpClient newClient() {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(1000);
            client.setConnectTimeout(1000);
            return client;
        }
    }

    final List<String> calls = new ArrayList<>();
    final BaseModel<T1Response> model = new BaseModel<>();
    final TaskScheduler retry = new TaskScheduler() {
        @Override
        public void onTick() {
            calls.add("retry");
        }
    };

    void get(String url) {
        HttpRequests.sendWithSuccessFilter(url, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response r) {
                calls.add("ok " + r.success);
            }
        }, model.GetErrorCallback("test", retry), model.GetTimeoutCallback("test", retry));
    }

    @Test
    public void answerRefusalFailureAndTimeoutReachTheScreen() throws Exception {
        // startAsHost calls server() too, so reading the url first yields the same server.
        String server = TestSupport.server().url();
        TestSupport.startAsHost();
        NoNetworkView screen = TestSupport.open(NoNetworkView.class);
        // Errors and timeouts of the model's requests are shown on this screen.
        model.httpHandler = screen;

        get(server + "/api/getVersion");
        // A successful answer runs only the success callback.
        waitFor("answer", () -> calls.size() == 1);
        assertEquals("[ok true]", calls.toString());

        // a refusal: its text as a toast and the error view, whose tap retries
        get(server + "/api/checkToken");
        waitFor("refusal", () -> screen.findViewById(R.id.base_errorview).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", toast());
        // Tapping the error view runs the retry handed to the error callback.
        screen.findViewById(R.id.base_errorview).performClick();
        assertEquals("[ok true, retry]", calls.toString());

        // a request without a JSON answer: the error view, no toast
        int toasts = ShadowToast.shownToastCount();
        // Hides the error view so the next wait sees it shown again, not the earlier one.
        screen.showContent();
        get(server + "/api/getImage?id=none");
        waitFor("failure", () -> screen.findViewById(R.id.base_errorview).getVisibility() == View.VISIBLE);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // a server that never answers: the "no network" toast
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            get("http://127.0.0.1:" + silent.getLocalPort() + "/api/getVersion");
            waitFor("timeout", () -> "网络不可用".equals(toast()));
        }
        // The failure and the timeout add no entry. Neither runs the success callback, and the
        // retry runs only on a tap.
        assertEquals("[ok true, retry]", calls.toString());
    }
}
