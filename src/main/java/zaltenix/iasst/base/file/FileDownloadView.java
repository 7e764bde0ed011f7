/*
 * A page that downloads one file to a local path and shows its progress. onViewReady inflates the
 * layout, finds the child views by tag and wires the cancel and open buttons. download() then
 * starts an HTTP GET that writes into path, updates the size text and bar as bytes arrive, and
 * passes fileItem to fileCallback on success. fileItem must be set before download() runs or the
 * open button is used, and the cancel button relies on download() having set requestHandle.
 */
package zaltenix.iasst.base.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

import java.io.File;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class FileDownloadView extends BaseActivity {
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public ProgressBar progressBar;
    public ImageView cancelView;
    public TextView openView;

    public FileItem fileItem;

    public String title = "";
    public String subtitle = "";
    public String path = "";
    public Callback2<FileItem> fileCallback = new Callback2<>();

    public FileDownloadView() {

    }

    /**
     * Path comes first in the argument order; nameView shows subtitle, and title is only stored.
     */
    public FileDownloadView(String path, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.path = path;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        setContent(R.layout.views_file, 1);
        initViews();

        // requestHandle is the download that download() started.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHandle.cancel(true);
                FileDownloadView.this.goBack();
            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher gets path, but the preview is opened on fileItem.url.
                FilePreviewLauncher previewLauncher = new FilePreviewLauncher(path);
                previewLauncher.preview(fileItem.url);
            }
        });

    }

    public void initViews() {
        showContent();

        iconView = (ImageView) rootView.findViewWithTag("3010");
        nameView = (TextView) rootView.findViewWithTag("3020");
        sizeView = (TextView) rootView.findViewWithTag("3030");
        progressBar = (ProgressBar) rootView.findViewWithTag("3040");
        cancelView = (ImageView) rootView.findViewWithTag("3050");
        openView = (TextView) rootView.findViewWithTag("3060");

        // The bar starts at 10 and the transfer fills the remaining 90. download() calls this
        // again, so each new transfer starts back at 10 with an unknown size.
        progressBar.setProgress(10);
        nameView.setText(subtitle);
        sizeView.setText(StringResources.getString(R.string.file_unknown));
    }

    /**
     * Downloads fileItem.url into path, which the opener hands on in its startView callback; the
     * bar and size follow the transfer, and fileCallback gets the item once the file is stored.
     */
    public void download() {
        initViews();
        requestHandle = HttpHelper.newClient().get(fileItem.url, new FileAsyncHttpResponseHandler(new File(path)) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // A length of zero or less means none was reported; skipping it avoids dividing by
                // zero and leaves the bar where it was.
                if (totalSize > 0) {
                    fileItem.size = totalSize;
                    sizeView.setText(fileItem.getSizeText());
                    // Scales written bytes into 10..100 in long arithmetic before the cast: 512 of
                    // 2048 bytes gives 10 + 46080 / 2048 = 10 + 22 = 32.
                    progressBar.setProgress((int) (10 + 90 * bytesWritten / totalSize));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                progressBar.setProgress(100);
                fileCallback.onResult(fileItem);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Failure only shows a toast: fileCallback is not called and the bar keeps its
                // last value.
                ToastUtil.showToast(StringResources.getString(R.string.msg_file_downloadfilefail));
            }
        });
    }

    RequestHandle requestHandle;
}
