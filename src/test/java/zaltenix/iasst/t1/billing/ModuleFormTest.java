/*
 * Robolectric tests that open module screens through the app's own launchers (DialogHelper.runList
 * and runShow, ModuleLauncher) against the LocalServer that TestSupport provides, then check both
 * the UI and the JSON records the server stores. Screens load asynchronously, so every step polls
 * with TestSupport.waitFor, screen or form until its predicate holds, and fails with the given
 * label if it never does. Tests seed and read the server's per-module record arrays directly, and
 * the @After method removes the customer and inspect records they created. The nested
 * DownloadManager.Request shadow is active only for the download test that names it in @Config.
 */
package zaltenix.iasst.t1.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.cell;
import static zaltenix.iasst.TestSupport.find;
import static zaltenix.iasst.TestSupport.form;
import static zaltenix.iasst.TestSupport.input;
import static zaltenix.iasst.TestSupport.row;
import static zaltenix.iasst.TestSupport.save;
import static zaltenix.iasst.TestSupport.screen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;
import zaltenix.iasst.t1.view.T1Module.T1EditView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;
import zaltenix.iasst.t1.view.T1Module.T1PreviewView;

/** Module forms opened as the app grid and the host do: list, create, view, edit, delete, field editors, images, files. */
@RunWith(RobolectricTestRunner.class)
public class ModuleFormTest {
    /**
     * Tests write into and read from this server's per-module arrays directly, both to seed data
     * and to check what a form sent.
     */
    final LocalServer server = TestSupport.server();

    @Before
    public void logIn() {
        // Runs before every test with the same credentials, so no test logs in by itself.
        TestSupport.logInToIndex("zhangsan", "123456");
    }

    /** Drops what a test stored (codes and subjects starting with "T"). */
    @After
    public void clean() throws Exception {
        // Only these two modules are swept here.
        for (String module : new String[]{"customer", "inspect"}) {
            JSONArray recs = server.records(module);
            // Walks backwards so that removing index i leaves every index still to be visited
            // unchanged; for example, after removing index 3 of 5, index 2 is the same element as
            // before.
            for (int i = recs.length() - 1; i >= 0; i--) {
                JSONObject r = recs.getJSONObject(i);
                // Matches any string in the serialized record that starts with T-, such as
                // "value":"T-C1", so records the server held before the tests are kept.
                if (r.toString().contains("\"T-")) recs.remove(i);
            }
        }
    }

    /**
     * Builds a record in the server's field shape, where each field is an object with a value and
     * a text; for example, customer("T-C1", n) gives Id {value:"T-C1", text:""} and repeats n as
     * both value and text of ItemName.
     */
    static JSONObject customer(String code, String name) throws Exception {
        return new JSONObject().put("Id", new JSONObject().put("value", code).put("text", ""))
                .put("ItemCode", new JSONObject().put("value", code).put("text", code))
                .put("ItemName", new JSONObject().put("value", name).put("text", name));
    }

    @Test
    public void listOpensLoadsMoreAndRefreshes() throws Exception {
        // The waits below expect 20 rows on the first page and 25 after the next, which means two
        // records the server already holds plus these 23.
        for (int i = 1; i <= 23; i++) server.records("customer").put(customer("T-C" + i, "测试客户" + i));
        DialogHelper.runList("客户", "customer");
        // screen returns only once a list screen is current and its first page of 20 has arrived.
        T1ListView list = screen(T1ListView.class, v -> v.items.size() == 20);
        assertEquals("客户", list.titleLabel.getText().toString());
        // A record that was on the server before seeding still shows on the first page.
        assertTrue(TestSupport.shows("华东贸易"));

        // scrolled to the last row: the next page is appended
        int rows = list.listView.getCount();
        // Robolectric's shadow returns the listener the list registered, and the test calls it
        // directly instead of scrolling.
        AbsListView.OnScrollListener scroll = shadowOf(list.listView).getOnScrollListener();
        // First visible row 0 with a visible count equal to the total count means the last row is
        // on screen.
        scroll.onScroll(list.listView, 0, rows, rows);
        // The position is reported first and the idle state second, in the same order a real
        // scroll reports them.
        scroll.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 25 is the first page of 20 plus the 5 remaining rows.
        TestSupport.waitFor("second page", () -> list.items.size() == 25);

        // pulled down: the list starts again from the first page, as the server has it now
        server.record("customer", "C001").put("ItemName", new JSONObject().put("value", "华东贸易集团").put("text", "华东贸易集团"));
        // (the support library's listener: its drag runs on drawn animations, which Robolectric does not run)
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.refreshLayout, "mListener").onRefresh();
        // The refresh must both drop back to 20 rows and pick up the name changed on the server in
        // the meantime.
        TestSupport.waitFor("first page again", () -> list.items.size() == 20 && TestSupport.shows("华东贸易集团"));
        // Puts the server's name back, because the @After sweep only removes T- records and would
        // leave this change behind for later tests.
        server.record("customer", "C001").put("ItemName", new JSONObject().put("value", "华东贸易").put("text", "华东贸易"));
    }

    @Test
    public void listAsksForTheBillPasswordOrTheSmsCode() throws Exception {
        // the code sent by SMS opens the list; the dialog stays until the code is right
        DialogHelper.runList("报销单", "expense");
        // The list screen is returned only once a gate dialog is showing over it.
        T1ListView list = screen(T1ListView.class, v -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入短信验证码", shadowOf(gate).getTitle().toString());
        // The neutral button asks the server to send a code.
        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor("code sent", () -> "验证码已发送".equals(TestSupport.toast()));
        EditText code = find(gate.getWindow().getDecorView(), v -> v instanceof EditText, EditText.class);
        // Wrong on purpose, so the refusal can be checked first.
        code.setText("000");
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("refused", () -> "验证码错误".equals(TestSupport.toast()));
        assertTrue(gate.isShowing());
        // Asks the server for the code it issued to the current session token.
        code.setText(server.code(zaltenix.iasst.t1.net.ApiClient.token));
        Thread.sleep(1100); // a button takes one tap a second (ClickThrottle)
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("accepted", () -> !gate.isShowing());
        assertTrue(TestSupport.shows("差旅"));

        // the bill password goes DES-encrypted with the placeholder key the code carries: it is
        // refused and the prompt stays; leaving the prompt leaves the list
        list.goBack();
        DialogHelper.runList("工资条", "salary");
        // Requires a new dialog, so that the SMS dialog already closed above cannot satisfy this
        // wait.
        T1ListView salary = screen(T1ListView.class, v -> ShadowAlertDialog.getLatestAlertDialog() != gate
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入单据密码", shadowOf(password).getTitle().toString());
        ((EditText) shadowOf(password).getView()).setText("8888");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("refused", () -> "密码错误".equals(TestSupport.toast()));
        assertTrue(password.isShowing());
        // The negative button closes the list screen as well as the prompt.
        password.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("left", () -> salary.isFinishing());
    }

    @Test
    public void recordIsCreatedViewedEditedAndDeleted() throws Exception {
        // The count is taken first, so that the checks below work whatever records the server
        // already holds.
        int before = server.records("customer").length();
        DialogHelper.runList("客户", "customer");
        T1ListView list = screen(T1ListView.class, v -> v.items.size() > 0);

        // create: the list's add button opens the form with the server's defaults
        list.rightButton.performClick();
        T1CreateView create = form(T1CreateView.class);
        input("请输入编码").setText("T-9");
        // Only the code is filled in, so the save stops on the missing name and the server count
        // stays the same.
        save(create);
        TestSupport.waitFor("required message", () -> TestSupport.toast() != null && TestSupport.toast().contains("请输入名称"));
        assertEquals(before, server.records("customer").length());

        input("请输入名称").setText("测试商行");
        cell("地区").performClick();
        // The second option is the one stored with the value north and shown later as its display
        // text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        save(create);
        TestSupport.waitFor("saved", () -> "新建成功".equals(TestSupport.toast()));
        TestSupport.settle();
        // stored once, and the form is blank again for the next entry
        assertEquals(before + 1, server.records("customer").length());
        // Index 0 is checked because the new record comes first in the server's array.
        JSONObject stored = server.records("customer").getJSONObject(0);
        assertEquals("测试商行", stored.getJSONObject("ItemName").getString("text"));
        assertEquals("north", stored.getJSONObject("Region").getString("value"));
        TestSupport.waitFor("blank form", () -> input("请输入名称").getText().length() == 0);

        // back to the list, which reloads; the record opens read-only
        create.goBack();
        // Going back to the same list instance brings the new record into view.
        TestSupport.waitFor("reloaded", () -> TestSupport.screen() == list && TestSupport.shows("测试商行"));
        row(list, "测试商行").performClick();
        T1DisplayView display = form(T1DisplayView.class);
        assertEquals("测试商行", display.titleLabel.getText().toString());
        assertTrue(TestSupport.shows("华北"));

        // edit: the display's button opens the form with the record; the change is stored and shown
        display.findViewById(zaltenix.iasst.receiver.R.id.createViewSaveButton).performClick();
        T1EditView edit = form(T1EditView.class);
        assertEquals("测试商行", input("请输入名称").getText().toString());
        input("请输入名称").setText("测试商行二");
        save(edit);
        // Saving an edit returns to the same display screen, which shows the new name.
        TestSupport.waitFor("edit stored", () -> TestSupport.screen() == display && TestSupport.shows("测试商行二"));
        assertEquals("测试商行二", server.records("customer").getJSONObject(0).getJSONObject("ItemName").getString("text"));
        // Editing replaces the record and does not add one, so the count is still before + 1.
        assertEquals(before + 1, server.records("customer").length());

        // delete: the chosen record goes from the server and the list
        display.goBack();
        TestSupport.waitFor("list", () -> TestSupport.screen() == list && TestSupport.shows("测试商行二"));
        // The choose view marks the row, and the first bottom button acts on the marked rows.
        row(list, "测试商行二").findViewById(zaltenix.iasst.receiver.R.id.listViewCellChooseView).performClick();
        list.findViewById(zaltenix.iasst.receiver.R.id.listViewBottomButton1).performClick();
        TestSupport.waitFor("deleted", () -> server.records("customer").length() == before && !TestSupport.shows("测试商行二"));
    }

    @Test
    public void fieldEditorsFillTheRequest() throws Exception {
        // Sets the device location that the location field fills itself from.
        TestSupport.placeHere();
        ModuleLauncher.startModule("inspect");
        T1CreateView create = form(T1CreateView.class);
        input("请输入主题").setText("T-巡检");
        input("请输入情况").setText("门窗完好");
        input("请输入得分").setText("92.5");
        input("请输入次数").setText("3");
        cell("等级").performClick();
        // The first option is the one stored with the value A.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A switched-on switch is stored with the text Y.
        find(cell("合格"), v -> v instanceof Switch, Switch.class).setChecked(true);
        // the location field comes filled with where the device is; located again, a nearby place
        // is chosen from the list
        assertTrue(TestSupport.shows("上海市中山路1号(31.230000, 121.470000)"));
        cell("地点").performClick();
        // Waits for a places dialog listing more than one place, so that position 1 below exists.
        TestSupport.waitFor("places", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView, ListView.class).getCount() > 1);
        ListView places = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView, ListView.class);
        // Position 1 is the second place, whose address and coordinates are checked as stored.
        places.performItemClick(null, 1, 1);
        save(create);
        TestSupport.waitFor("saved", () -> "新建成功".equals(TestSupport.toast()));
        JSONObject stored = server.records("inspect").getJSONObject(0);
        assertEquals("T-巡检", stored.getJSONObject("Subject").getString("value"));
        assertEquals("门窗完好", stored.getJSONObject("Summary").getString("text"));
        assertEquals("92.5", stored.getJSONObject("Score").getString("value"));
        assertEquals("3", stored.getJSONObject("Count").getString("value"));
        assertEquals("A", stored.getJSONObject("Level").getString("value"));
        assertEquals("Y", stored.getJSONObject("Passed").getString("text"));
        assertEquals("上海市中山路2号(31.240000, 121.480000)", stored.getJSONObject("Place").getString("text"));
    }

    @Test
    public void imageIsUploadedPreviewedAndDeleted() throws Exception {
        // Granted before the form opens, since the image field saves pictures to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.placeHere();
        ModuleLauncher.startModule("inspect");
        T1CreateView create = form(T1CreateView.class);
        ViewGroup photo = cell("照片");
        View image = photo.findViewById(zaltenix.iasst.receiver.R.id.createImageItemImageView);
        // The add button is found by position, as the second child of the image view's
        // grandparent, so a layout change here breaks the test.
        View addButton = ((ViewGroup) ((View) image.getParent()).getParent()).getChildAt(1);
        addButton.performClick();
        // The add button starts the gallery for a result, and that pending intent is used below to
        // deliver the answer.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery returns a picture: it is uploaded and shown
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A small 8x8 PNG is enough for the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery's answer to the form as if the picker had returned this file.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.waitFor("uploaded", () -> "图片上传成功".equals(TestSupport.toast()) && image.isShown());
        // the upload is kept as not yet saved with the record
        String id = LocalDataStore.get("uploadFieldImageIdList");
        assertNotNull(server.image(id));

        // tapped: the preview shows it
        image.performClick();
        T1PreviewView preview = screen(T1PreviewView.class, v -> true);
        // The preview's counter, tagged 1000, shows the position out of the total: 1 of 1.
        assertEquals("1/1", ((TextView) preview.rootView.findViewWithTag("1000")).getText().toString());
        preview.goBack();

        // deleted on the server, the add button is back
        TestSupport.waitFor("form", () -> TestSupport.screen() == create);
        ((View) image.getParent()).findViewById(zaltenix.iasst.receiver.R.id.createImageItemDeleteButton).performClick();
        TestSupport.waitFor("deleted", () -> "图片已删除".equals(TestSupport.toast()) && addButton.isShown());
        assertNull(server.image(id));
        // String.valueOf turns a missing value into "null", which still fails to contain the id.
        assertFalse(String.valueOf(LocalDataStore.get("uploadFieldImageIdList")).contains(id));
    }

    /**
     * The platform as it treats this app (targetSdk 28, legacy storage): any folder of the external
     * storage may take a download, and public folders lie in the external storage directory;
     * Robolectric applies the rule of later target SDKs and keeps public folders elsewhere.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Places the public folder under the external storage root, as legacy storage does.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            // The folder is created so that the destination exists when the download is written.
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request, so the caller's builder chain continues on it.
            return request;
        }

        /**
         * Robolectric injects the real Request that this shadow belongs to.
         */
        @RealObject
        DownloadManager.Request request;
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void fileOfARecordDownloadsAndOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a package under the download provider's name with the shadow package manager,
        // so lookups of it succeed.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // the system lists other apps' downloads too; one of them finishing shows nothing here
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Two downloads the app did not enqueue, which also explains the count of 3 awaited below.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/a")));
        long other = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/b")));
        shadowOf(sdm.getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion is broadcast for an id the app never enqueued, and no dialog may appear.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
        TestSupport.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Opens the display screen of an existing record, as the host does.
        DialogHelper.runShow("inspect", "INS-1");
        T1DisplayView display = form(T1DisplayView.class);
        assertEquals("仓库巡检", display.titleLabel.getText().toString());
        ListView files = find(cell("附件"), v -> v instanceof ListView, ListView.class);
        // Taps the first attachment in the file list.
        files.performItemClick(files.getChildAt(0), 0, 0);

        // the system downloads it from the server, then the app offers to open it
        TestSupport.waitFor("download queued", () -> sdm.getRequestCount() == 3);
        // The app's first tracked task gives the id of its request in the shadow manager.
        long id = DownloadController.instance.tasks.get(0).id;
        DownloadManager.Request request = sdm.getRequest(id);
        Uri from = shadowOf(request).getUri();
        // The download address is on the local server and carries the session token.
        assertTrue(from.toString().startsWith(server.url() + "/apiFile/Download?token="));
        File to = new File(shadowOf(request).getDestination().getPath());
        to.getParentFile().mkdirs();
        // The shadow manager does not fetch anything, so the test writes the file itself,
        // converting the URI to ASCII first in case the name holds non-ASCII characters.
        try (InputStream in = new URL(new URI(from.toString()).toASCIIString()).openStream()) {
            Files.write(to.toPath(), in.readAllBytes());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Only after the file is in place is success reported for the app's own id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The dialog that offers to open the file is titled with the file's name.
        TestSupport.waitFor("open?", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "合同说明.txt".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the viewer is another app's screen: no waitFor, which skips those
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content URI from the app's provider, with the stored file name
        // percent-encoded.
        assertEquals("content://zaltenix.iasst.receiver.provider/download/F001_%E5%90%88%E5%90%8C%E8%AF%B4%E6%98%8E.txt", view.getData().toString());
        // The MIME type follows from the file's .txt extension.
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void moduleThatFailsToLoadShowsTheErrorOnTheOpenedForm() {
        // initAndCreate opens the form first; a failed template load shows its error there
        ModuleLauncher.initAndCreate("nosuch", "CODE1", null);
        // The form is awaited by its retry text, which proves the form opened even though the load
        // failed.
        T1CreateView create = screen(T1CreateView.class, v -> TestSupport.shows("加载失败，点击重试"));
        assertEquals("nosuch初始化失败", TestSupport.toast());
        // No template field is drawn when the template fails to load.
        assertFalse(TestSupport.shows("请输入主题"));
        assertNotNull(create);
    }
}
