package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.screen;
import static zaltenix.iasst.TestSupport.shows;
import static zaltenix.iasst.TestSupport.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.log.LogListView;
import zaltenix.iasst.base.log.LogPresenter;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.LogService;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.T1Host;

/** Opening a screen, its states (loading, error with retry, no result, no network) and a presenter's list. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Before
    public void setUp() throws Exception {
        T1Host.start(TestSupport.server());
    }

    /** Opens a screen as the framework does and returns the instance its callback got. */
    static <V> V open(Class<V> screen) {
        final List<V> got = new ArrayList<>();
        BaseActivity.startView(new Callback2<V>() {
            @Override
            public void onResult(V view) {
                got.add(view);
            }
        }, screen);
        waitFor(screen.getSimpleName(), () -> !got.isEmpty());
        return got.get(0);
    }

    static boolean visible(int id) {
        return screen().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void presenterOpensTheLogListWithTheLogFilesAsRows() throws Exception {
        File dir = new File(LogService.getLogDir());
        dir.mkdirs();
        for (String name : new String[]{"2024-05-06 101500_0.log", "2024-05-06 101500_1.log"})
            Files.write(new File(dir, name).toPath(), "log".getBytes());
        final LogPresenter presenter = new LogPresenter();
        final List<Object> ready = new ArrayList<>();
        presenter.loadWithCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                ready.add(presenter.view3);
            }
        });

        waitFor("log rows", () -> shows("2024-05-06 101500_1.log"));
        assertSame(screen(), ready.get(0));
        assertTrue(shows("2024-05-06 101500_0.log"));
        assertEquals(2, ((LogListView) screen()).items.size());
    }

    @Test
    public void screenStatesRetryAndNoNetworkBar() {
        LogListView view = open(LogListView.class);
        assertSame(screen(), view);
        view.showLoading();
        assertTrue(visible(R.id.base_loadingview));
        final List<String> retried = new ArrayList<>();
        view.showError(new TaskScheduler() {
            @Override
            public void onTick() {
                retried.add("retry");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(R.id.base_errorview) && !visible(R.id.base_loadingview));
        screen().findViewById(R.id.base_errorview).performClick();
        assertEquals("[retry]", retried.toString());
        assertTrue(visible(R.id.base_loadingview));
        view.showNoResult();
        assertTrue(visible(R.id.base_noresultview) && !visible(R.id.base_contentview));
        view.showContent();
        assertTrue(visible(R.id.base_contentview) && !visible(R.id.base_noresultview));

        // the connection drops: the receiver tells the open screens, which show the bar
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.set("zaltenix.iasst.base.device.NetworkReceiver", "lastNetworkType", -1);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("no-network bar", () -> view.noNetworkView.getVisibility() == View.VISIBLE);

        view.noNetworkView.performClick();
        waitFor("no-network page", () -> screen() instanceof NoNetworkView);
        assertTrue(shows("网络连接不可用"));
    }
}
