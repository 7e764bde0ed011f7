package zaltenix.iasst.t1.view.Index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.launch.ErrorController;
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
import zaltenix.iasst.t1.view.T1Module.T1ListView;

/** The index after login, against the local server: its tabs, its home cards, its entries, and the me page. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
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
        Thread.sleep(1100);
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
        for (ViewRenderer c : index.homeView.adapter.items) cards.put(((HomeCellHolder) c).item.getClass(), (HomeCellHolder) c);
        HomeCellHolder approvals = cards.get(ApproveListPresenter.class), notices = cards.get(NoticeListPresenter.class),
                reports = cards.get(ReportListPresenter.class);
        assertSame(approvals, index.homeView.adapter.items.get(0));
        assertEquals("销售订单 SO002", approvals.model.getCode());
        assertEquals(1, approvals.model.getStatus());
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
        assertTrue(((TextView) me.findViewById(R.id.view_index_me_verlabel)).getText().toString().startsWith("v "));
        assertEquals(View.VISIBLE, me.findViewById(R.id.view_index_me_org).getVisibility());
        assertEquals("总部", ((TextView) me.findViewById(R.id.view_index_me_orgLabel)).getText().toString());

        // the tabs switch the pages
        index.meButton.performClick();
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
        assertEquals(1, AppGridView.appFolder.pages.size());
        TextView cellText = AppGridView.appFolder.pages.get(0).findViewById(R.id.cell_index_app_text);
        assertEquals("客户", cellText.getText().toString());

        tap(grid, 2);   // an app opens its module's list
        TestSupport.waitFor("module", () -> TestSupport.opened.stream().anyMatch(T1ListView.class::isAssignableFrom));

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
        TestSupport.waitFor("new password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != old);
        assertEquals("设置新密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // logging out shows the login screen with the user's name, the session gone
        me.findViewById(R.id.view_index_me_logout).performClick();
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);
        assertEquals("张三", ((T1LoginView) TestSupport.screen()).usernameText.getText().toString());
        assertNull(LocalDataStore.get("logindata"));
    }

    @Test
    public void errorPageRetries() {
        TestSupport.launch(server.url());
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);
        int[] retried = {0};
        new ErrorController(new TaskScheduler() {
            @Override
            public void onTick() {
                retried[0]++;
            }
        }).loadView(null);
        TestSupport.waitFor("error page", () -> TestSupport.screen() instanceof T1ErrorView);
        ((T1ErrorView) TestSupport.screen()).tryButton.performClick();
        assertEquals(1, retried[0]);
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
        apps.fetchList(collect);
        TestSupport.waitFor("cached list", () -> got.size() == 2);
        assertEquals(5, got.get(1).size());
        // before any load, the list presenter hands on the cached list at once
        new AppListPresenter(got::add).fetchItems();
        assertEquals(5, got.get(2).size());

        // a controller built but never opened (as the host API builds one) is passed over on the
        // next launch, and the stored ad shows for the server's delay (3 s)
        new StaticIndexController();
        long start = System.currentTimeMillis();
        TestSupport.launch(server.url());
        T1IndexView index = reachIndex();
        View ad = index.findViewById(R.id.view_index_adview);
        assertEquals(View.VISIBLE, ad.getVisibility());
        TestSupport.waitFor("ad hidden", () -> ad.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
