package zaltenix.iasst.base.file;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;

/**
 * Shows a file from its url in the web preview screen.
 */
public class FilePreviewView {
    public void preview(final String url) {
        BaseActivity.startView(new Callback2<FileNetPreviewView>() {
            @Override
            public void onResult(@NonNull FileNetPreviewView view) {
                // This runs on the started screen, whose webView loads the url as given.
                view.webView.loadUrl(url);
            }
        }, FileNetPreviewView.class);
    }
}
