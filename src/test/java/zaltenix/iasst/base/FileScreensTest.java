/*
 * Drives two file screens in a host-app setup: the single-file picker and the download panel. Each
 * test opens its screen through BaseActivity.startView. In the startView callback it fills the new
 * screen's fields and sets the shared hand callback, then checks the screen and what hand
 * received. The download test fetches a file from the local server with the host's token, stores
 * it in the cache directory and then opens its web preview.
 */
package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.screen;
import static zaltenix.iasst.TestSupport.shows;
import static zaltenix.iasst.TestSupport.toast;
import static zaltenix.iasst.TestSupport.waitFor;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.file.FileDownloadView;
import zaltenix.iasst.base.file.FileItem;
import zaltenix.iasst.base.file.FileNetPreviewView;
import zaltenix.iasst.base.file.FileSingleSelectorView;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.net.ApiClient;

/** The file picker and the download panel, opened the way the framework opens a screen. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    /**
     * Every file a screen passes back through hand lands here, so tests wait until this list is no
     * longer empty.
     */
    final List<FileItem> handed = new ArrayList<>();
    final Callback2<FileItem> hand = new Callback2<FileItem>() {
        @Override
        public void onResult(FileItem file) {
            handed.add(file);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Gives the screens a host activity, the server url and a token, which the download url
        // below carries.
        TestSupport.startAsHost();
    }

    static FileItem file(String name, String extension, long size) {
        FileItem file = new FileItem();
        file.name = name;
        file.extension = extension;
        file.size = size;
        return file;
    }

    @Test
    public void pickerHandsOnTheTappedFile() {
        BaseActivity.startView(new Callback2<FileSingleSelectorView>() {
            @Override
            public void onResult(FileSingleSelectorView picker) {
                // The rows are filled in startView's callback, before the list is shown; index 0
                // is the pdf and index 1 is the xls.
                picker.files.add(file("合同.pdf", "pdf", 1536));
                picker.files.add(file("报价.xls", "xls", 500));
                picker.selectionCallback = hand;
            }
        }, FileSingleSelectorView.class);
        // 1536 bytes shows as "1.50K", which is 1536 / 1024 with two decimals.
        waitFor("rows", () -> shows("报价.xls") && shows("1.50K"));
        FileSingleSelectorView picker = (FileSingleSelectorView) screen();
        // Tapping confirm with no row chosen only shows a toast and hands nothing on.
        picker.rightButton.performClick();
        assertEquals("请选择文件", toast());

        // Row 1 is "报价.xls", the second file added.
        picker.listView.performItemClick(picker.listView.getChildAt(1), 1, 1);
        waitFor("mark", () -> picker.listView.getChildAt(1).findViewById(R.id.cell_file_selector).getVisibility() == View.VISIBLE);
        // A button takes one tap a second, so a tap this soon after the first may be dropped; the
        // tap is repeated until the choice arrives.
        waitFor("choice", () -> {
            picker.rightButton.performClick();
            return !handed.isEmpty();
        });
        assertEquals("报价.xls", handed.get(0).name);
        // Handing a file on also closes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void downloadPanelStoresTheFileAndOpensItsPreview() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "F001.txt");
        final String url = TestSupport.server().url() + "/apiFile/Download?token=" + ApiClient.token + "&fileId=F001&fileName=F001.txt";
        BaseActivity.startView(new Callback2<FileDownloadView>() {
            @Override
            public void onResult(FileDownloadView panel) {
                // The size starts at 0, so the "39B" asserted below must come from the downloaded
                // bytes.
                panel.fileItem = file("合同说明.txt", "txt", 0);
                panel.fileItem.url = url;
                panel.subtitle = "合同说明.txt";
                panel.path = target.getPath();
                panel.fileCallback = hand;
                // The download starts inside the callback, on the screen the framework just
                // created.
                panel.download();
            }
        }, FileDownloadView.class);
        waitFor("download", () -> !handed.isEmpty());

        FileDownloadView panel = (FileDownloadView) screen();
        // The text is 13 full-width characters of 3 UTF-8 bytes each, which is 39 bytes and
        // matches the "39B" shown.
        assertEquals("合同说明：付款期限三十天。", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertTrue(shows("合同说明.txt") && shows("39B"));
        // A finished download leaves the progress bar full.
        assertEquals(100, panel.progressBar.getProgress());

        panel.openView.performClick();
        waitFor("preview", () -> screen() instanceof FileNetPreviewView);
        // The preview loads the file's own server url, not the stored copy.
        assertEquals(url, shadowOf(((FileNetPreviewView) screen()).webView).getLastLoadedUrl());
    }
}
