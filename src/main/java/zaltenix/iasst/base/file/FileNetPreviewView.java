/*
 * A page that inflates the second variant of the file layout and keeps the WebView found under tag
 * 3010 for callers to load.
 */
package zaltenix.iasst.base.file;

import android.webkit.WebView;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.receiver.R;

public class FileNetPreviewView extends BaseActivity {
    public WebView webView;

    @Override
    public void onViewReady() {
        super.onViewReady();
        setContent(R.layout.views_file, 2);

        webView = (WebView) rootView.findViewWithTag("3010");
    }

}
