/*
 * Checks that a connectivity broadcast reporting no network reaches only the screens still open.
 * The test opens a log list screen, then goes back from it and destroys it, and opens a second
 * one. It then fakes a disconnected mobile network on the shadow ConnectivityManager and hands the
 * broadcast to a NetworkReceiver directly. The open screen's no-network bar must turn visible
 * while the destroyed screen's bar stays gone, and tapping the bar must bring up the no-network
 * page with its message.
 */
package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.screen;
import static zaltenix.iasst.TestSupport.shows;
import static zaltenix.iasst.TestSupport.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.base.log.LogListView;

/** A screen when the connection drops: the no-network bar, and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    public void lostConnectionShowsTheNoNetworkBarAndItsPage() throws Exception {
        TestSupport.startAsHost();
        LogListView closed = TestSupport.open(LogListView.class);
        closed.goBack();
        // Destroying the first screen, not just going back from it, is what makes it a screen
        // closed before; the later GONE assertion depends on this.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);
        LogListView view = TestSupport.open(LogListView.class);

        // the connection drops: the receiver tells the open screens, which show the bar
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile entry is marked disconnected and the active network is cleared next, so the
        // test presents no active network when the receiver runs.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);
        // The receiver is called directly with a connectivity-action intent rather than through a
        // system broadcast, so the call runs on this thread.
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("no-network bar", () -> view.noNetworkView.getVisibility() == View.VISIBLE);
        // a screen closed before is told nothing
        assertEquals(View.GONE, closed.noNetworkView.getVisibility());

        view.noNetworkView.performClick();
        // The wait checks the front screen's class, then the page's text is checked for the
        // expected message.
        waitFor("no-network page", () -> screen() instanceof NoNetworkView);
        assertTrue(shows("网络连接不可用"));
    }
}
