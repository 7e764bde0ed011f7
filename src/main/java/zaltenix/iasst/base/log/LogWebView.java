/*
 * Hosts a single WebView that fills the screen's content area. LogContentPresenter writes log text
 * into it.
 */
package zaltenix.iasst.base.log;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import zaltenix.iasst.base.list.BaseActivity;

public class LogWebView extends BaseActivity {

    /**
     * Null until onViewReady runs, and LogContentPresenter uses it directly.
     */
    public WebView webView;

    @Override
    public void onViewReady() {
        setDefaultContent();
        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(webView);
        setTitle("日志");
    }
}
