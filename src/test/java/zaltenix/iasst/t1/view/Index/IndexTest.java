package zaltenix.iasst.t1.view.Index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.react.RNView;
import zaltenix.iasst.react.splashscreen.SplashScreen;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.launch.StaticIndexController;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.App.T1AppRepository;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.presenter.applist.AppListPresenter;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;
import zaltenix.iasst.t1.presenter.home.HomeCellHolder;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;
import zaltenix.iasst.t1.presenter.report.ReportListPresenter;
import zaltenix.iasst.t1.view.Login.T1LoginView;
import zaltenix.iasst.t1.view.Notice.T1NoticeListView;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;

/** The index after login, against the local server: its tabs, its home cards, its entries, and the me page. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    /**
     * One server serves every test in the class; a test that changes it must put it back.
     */
    final LocalServer server = TestSupport.server();

    /** Logs zhangsan in from the launcher and waits for the index with its apps. */
    T1IndexView index() {
        TestSupport.logInToIndex("zhangsan", "123456");
        return reachIndex();
    }

    T1IndexView reachIndex() {
        TestSupport.waitFor("index", () -> TestSupport.screen() instanceof T1IndexView
                && ((T1IndexView) TestSupport.screen()).appView.items2.size() > 1);
        TestSupport.settle();
        return (T1IndexView) TestSupport.screen();
    }

    static List<String> titles(List<T1AppModel> apps) {
        List<String> out = new ArrayList<>();
        for (T1AppModel a : apps) out.add(a.title);
        return out;
    }

    /** Taps a grid cell (the grid takes one tap a second). */
    static void tap(AppGridView grid, int position) throws InterruptedException {
        // The grid drops a tap that comes within a second of the last, so 1100 ms keeps each tap;
        // every tap costs that time.
        Thread.sleep(1100);
        // No row view is needed; the position also goes in as the id.
        grid.gridView.performItemClick(null, position, position);
    }

    @Test
    public void indexShowsItsThreeTabsFromTheServer() throws Exception {
        T1IndexView index = index();
        assertTrue(index instanceof T1StaticIndexView);
        // apps: the sign entry first, groups, then plain apps; hidden ones left out
        assertEquals(Arrays.asList("签到", "基础资料", "销售订单", "意见反馈", "订单汇总"), titles(index.appView.items2));
        assertEquals(5, index.appView.footerHelper.getCount());

        // home: one card per source, approvals first: the newest pending approval and notice with
        // their counts, and the reports
        TestSupport.waitFor("cards", () -> index.homeView.adapter.items.size() == 3);
        Map<Class<?>, HomeCellHolder> cards = new HashMap<>();
        // Keyed by the presenter class of each card, so the checks below do not rest on card
        // order, save the one on approvals.
        for (ViewRenderer c : index.homeView.adapter.items) cards.put(((HomeCellHolder) c).item.getClass(), (HomeCellHolder) c);
        HomeCellHolder approvals = cards.get(ApproveListPresenter.class), notices = cards.get(NoticeListPresenter.class),
                reports = cards.get(ReportListPresenter.class);
        assertSame(approvals, index.homeView.adapter.items.get(0));
        assertEquals("销售订单 SO002", approvals.model.getCode());
        assertEquals(1, approvals.model.getStatus());
        // A null convertView builds a fresh cell, so this checks the count as drawn, not only the
        // model.
        View cell = index.homeView.adapter.getView(0, null, null);
        assertEquals("1", ((TextView) cell.findViewById(R.id.cell_index_home_count)).getText().toString());
        assertEquals("订单到货", notices.model.getCode());
        assertEquals(2, notices.model.getStatus());
        assertEquals("报表", reports.model.getCode());
        assertEquals("共有1份报表", reports.model.getNote());
        // what the cards show at the next start, before the server answers
        assertEquals("销售订单 SO002", approvals.item.getRecord().getCode());
        assertEquals("订单到货", notices.item.getRecord().getCode());
        assertEquals("共有1份报表", reports.item.getRecord().getNote());

        // me: the user's data, and the organisation row once the organisations are in
        View me = index.meView.view;
        assertEquals("张三", ((TextView) me.findViewById(R.id.view_index_me_namelabel)).getText().toString());
        assertEquals("U001", ((TextView) me.findViewById(R.id.view_index_me_countlabel)).getText().toString());
        assertEquals("销售部", ((TextView) me.findViewById(R.id.view_index_me_deplabel)).getText().toString());
        assertEquals("v 1.0.1", ((TextView) me.findViewById(R.id.view_index_me_verlabel)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.view_index_me_org).getVisibility());
        assertEquals("总部", ((TextView) me.findViewById(R.id.view_index_me_orgLabel)).getText().toString());

        // the tabs switch the pages
        index.meButton.performClick();
        // Tabs map to pages: app is 1, me is 2.
        assertEquals(2, index.viewPager.getCurrentItem());
        index.appButton.performClick();
        assertEquals(1, index.viewPager.getCurrentItem());
    }

    @Test
    public void appEntriesOpenWhatTheyName() throws Exception {
        T1IndexView index = index();
        AppGridView grid = index.appView;

        tap(grid, 1);   // a group opens as a folder over the index
        TextView label = index.findViewById(R.id.view_index_app_folder_label);
        assertEquals("基础资料", label.getText().toString());
        // appFolder is static, so the folder outlives this index.
        assertEquals(1, AppGridView.appFolder.pages.size());
        TextView cellText = AppGridView.appFolder.pages.get(0).findViewById(R.id.cell_index_app_text);
        assertEquals("客户", cellText.getText().toString());

        tap(grid, 2);   // an app opens its module's list
        TestSupport.waitFor("module", () -> TestSupport.opened.stream().anyMatch(T1ListView.class::isAssignableFrom));

        tap(grid, 3);   // a menu dialog app opens the server's form with its buttons; 提交 stores it and closes
        TestSupport.form(T1DialogView.class);
        TestSupport.input("请输入标题").setText("T-反馈");
        TestSupport.button("提交");
        TestSupport.waitFor("feedback", () -> !(TestSupport.screen() instanceof T1DialogView) && server.records("feedback").toString().contains("T-反馈"));

        tap(grid, 4);   // a report app opens the report page
        TestSupport.waitFor("report", () -> TestSupport.opened.stream().anyMatch(c -> c.getSimpleName().equals("T1ReportDetailView")));

        tap(grid, 0);   // the sign entry opens sign-in
        TestSupport.waitFor("sign-in", () -> TestSupport.opened.stream().anyMatch(c -> c.getSimpleName().equals("T1SignView")));
    }

    @Test
    public void mePageSwitchesOrganisationChecksPasswordAndLogsOut() {
        T1IndexView index = index();
        View me = index.meView.view;

        me.findViewById(R.id.view_index_me_org).performClick();
        // Item 1 is the second organisation in the dialog, G02.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        LoginModel model = (LoginModel) T1LoginController.instance.model;
        TestSupport.waitFor("organisation", () -> "G02".equals(model.orgIdentityGroup));
        assertEquals("上海分公司", model.orgName);
        assertEquals("上海分公司", ((TextView) me.findViewById(R.id.view_index_me_orgLabel)).getText().toString());

        // change password: the old one is checked first, then the new one is asked for
        me.findViewById(R.id.view_index_me_password).performClick();
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证原密码", shadowOf(old).getTitle().toString());
        ((EditText) shadowOf(old).getView()).setText("123456");
        old.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A dialog object other than the old one means the old password was accepted.
        TestSupport.waitFor("new password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != old);
        assertEquals("设置新密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // logging out shows the login screen with the user's name, the session gone
        me.findViewById(R.id.view_index_me_logout).performClick();
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);
        assertEquals("张三", ((T1LoginView) TestSupport.screen()).usernameText.getText().toString());
        // Logging out removes the stored login data.
        assertNull(LocalDataStore.get("logindata"));
    }

    /** The home page's notice card, once the cards are in. */
    static HomeCellHolder noticeCard(T1IndexView index) {
        TestSupport.waitFor("cards", () -> index.homeView.adapter.items.size() == 3);
        return (HomeCellHolder) index.homeView.adapter.items.stream().filter(c -> ((HomeCellHolder) c).item instanceof NoticeListPresenter).findFirst().get();
    }

    static int unreadNotices(T1IndexView index) {
        return noticeCard(index).model.getStatus();
    }

    @Test
    public void openedNoticesStayReadAtTheNextStart() throws Exception {
        T1IndexView index = index();
        int at = index.homeView.adapter.items.indexOf(noticeCard(index));
        // Opening the notice list from the card marks the user's notices read.
        index.homeView.adapter.listView.performItemClick(null, at, at);
        TestSupport.waitFor("notice list", () -> TestSupport.screen() instanceof T1NoticeListView);
        assertEquals(0, unreadNotices(index));

        // A new launch reads the unread count again from the server and the stored read state.
        TestSupport.launch(server.url()); // the next start, still logged in
        assertEquals(0, unreadNotices(reachIndex()));
        // The id T1 is dropped again in the finally block, so other tests never see this notice.
        server.notices().put(new JSONObject().put("id", "T1").put("to", "U001").put("head", "新通知").put("content", "请查看")
                .put("sendDate", "2030-01-01 08:00:00"));
        try {
            TestSupport.launch(server.url());
            assertEquals(1, unreadNotices(reachIndex()));
            // more new notices than one fetch holds: the read one is not among them, so all fetched count
            for (int i = 0; i < 50; i++)
                server.notices().put(new JSONObject().put("id", "T2-" + i).put("to", "U001").put("head", "新通知").put("content", "请查看")
                        .put("sendDate", "2030-01-02 08:00:00"));
            TestSupport.launch(server.url());
            assertEquals(50, unreadNotices(reachIndex()));
        } finally {
            // In finally, so the server's notices are put back even when an assertion fails.
            TestSupport.dropAdded(server.notices(), "id");
        }
    }

    @Test
    public void errorPageRetriesAndAWorkingRetryLeavesTheReactPageInFront() throws Exception {
        // the site names a React index whose business bundle lacks its main file
        server.settings("site").put("indexMM", "移动首页");
        JSONObject bundles = server.settings("bundles");
        bundles.put("bussinessversion", "20190502").put("bussiness", new JSONObject().put("bussiness/other.js", "0;\n"));
        try {
            TestSupport.launch(server.url());
            TestSupport.logIn("zhangsan", "123456");
            TestSupport.waitFor("error page", () -> TestSupport.screen() instanceof T1ErrorView);
            assertTrue(TestSupport.shows("网络异常，请重试"));

            // the bundle mended on the server, a retry starts the React page and closes the error page
            bundles.put("bussinessversion", "20190503").put("bussiness", new JSONObject().put("bussiness/index.android.bundle", "__base && 1;\n"));
            ((T1ErrorView) TestSupport.screen()).tryButton.performClick();
            TestSupport.waitFor("react page", () -> TestSupport.screen() instanceof RNView);
        } finally {
            // Puts the site and bundle settings back for the other tests on the shared server, and
            // hides the splash screen the React start left up.
            server.settings("site").put("indexMM", "");
            bundles.put("bussinessversion", "20190501").put("bussiness", new JSONObject().put("bussiness/index.android.bundle", "__base && console.log('index');\n"));
            SplashScreen.hide(null);
        }
    }

    @Test
    public void offlineIndexBarOpensTheIndexNoNetworkPage() {
        index();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is disconnected and there is no active network, so a check of either sees the
        // device offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);

        TestSupport.launch(server.url()); // an offline start, still logged in
        T1IndexView index = TestSupport.screen(T1IndexView.class, v -> v.homeView.noNetworkView.getVisibility() == View.VISIBLE);
        index.homeView.noNetworkView.performClick();
        TestSupport.waitFor("index no-network page", () -> TestSupport.screen() instanceof T1IndexNoNetworkView);
    }

    @Test
    public void appCacheAnswersAdShowsAndUnopenedControllerIsSkipped() {
        index();
        // a cached list without timestamp asks for the whole list; an unchanged timestamp gives the cache
        LocalStorage.put("T1Apps", "{\"items\":[]}");
        List<List<T1AppModel>> got = new ArrayList<>();
        T1AppRepository apps = new T1AppRepository();
        Callback2<List<T1AppModel>> collect = new Callback2<List<T1AppModel>>() {
            @Override
            public void onResult(List<T1AppModel> result) {
                got.add(result);
            }
        };
        apps.fetchList(collect);
        TestSupport.waitFor("full list", () -> got.size() == 1);
        assertEquals(5, got.get(0).size());
        // The second fetch is answered from the cache: same five apps.
        apps.fetchList(collect);
        TestSupport.waitFor("cached list", () -> got.size() == 2);
        assertEquals(5, got.get(1).size());
        // before any load, the list presenter hands on the cached list at once
        new AppListPresenter(got::add).fetchItems();
        assertEquals(5, got.get(2).size());

        // a controller built but never opened (as the host API builds one) is passed over on the
        // next launch, and the stored ad shows for the server's delay (3 s)
        new StaticIndexController();
        // Taken before the launch, so the 3000 ms check spans the whole time the ad shows.
        long start = System.currentTimeMillis();
        TestSupport.launch(server.url());
        T1IndexView index = reachIndex();
        View ad = index.findViewById(R.id.view_index_adview);
        assertEquals(View.VISIBLE, ad.getVisibility());
        TestSupport.waitFor("ad hidden", () -> ad.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
