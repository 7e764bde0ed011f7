package zaltenix.iasst.scratchpush;

import android.os.Handler;
import android.os.HandlerThread;
import com.loopj.android.http.RequestParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import zaltenix.iasst.TestSupport;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;

@RunWith(RobolectricTestRunner.class)
public class ScratchPushTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        String url = TestSupport.server().url();
        RequestParams p = new RequestParams(); p.put("type", "1"); p.put("data", "{}");
        TestSupport.launch(url);
        HandlerThread w = new HandlerThread("w"); w.start();
        System.out.println("SCRATCH handler " + Thread.getDefaultUncaughtExceptionHandler());
        new Handler(w.getLooper()).post(() -> { throw new IllegalStateException("x"); });
        for (int i = 0; i < 50; i++) { Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
        System.out.println("SCRATCH " + TestSupport.server().logs());
        for (com.loopj.android.http.RequestHandle h : HttpHelper.pendingRequests) System.out.println("SCRATCH handle fin=" + h.isFinished() + " canc=" + h.isCancelled());
    }
}
