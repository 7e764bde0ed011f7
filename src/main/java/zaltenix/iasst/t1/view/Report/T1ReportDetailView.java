/*
 * Shows a report page in a WebView that is built in code and loaded by loadReport. Any request
 * error, HTTP error or SSL error switches the screen to an error state, and its retry reloads the
 * stored url. Content appears only when loading progress reaches 100 with no error recorded.
 * loadReport must run after onViewReady, because webView is created there.
 */
package zaltenix.iasst.t1.view.Report;

import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.t1.ui.BaseConsumerView;

public class T1ReportDetailView extends BaseConsumerView {

    public WebView webView;
    public String url;
    /**
     * Shared by the client callbacks and the progress handler; set on any error and cleared before
     * each new load.
     */
    private boolean loadFailed;

    @Override
    public void onViewReady() {
        setDefaultContent();
        setupWebView();
    }

    public void setupWebView(){
        webView = new WebView(AppContext.context);

        contentView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every load goes to the network rather than the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        // Shows the retry state; retrying reloads the current report URL
        final TaskScheduler retryAction = new TaskScheduler() {
            @Override
            public void onTick() {
                // Set before the error view appears, so that a later progress of 100 does not
                // replace the error with content.
                loadFailed = true;
                showError(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // Cleared before the reload so that a successful retry can show the
                        // content again.
                        loadFailed = false;
                        webView.loadUrl(url);
                    }
                });
            }
        };

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView; returning true tells the WebView the navigation
                // has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback fires for subresource requests as well as the main page, so one
                // failed resource puts the whole screen into the error state.
                retryAction.onTick();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                retryAction.onTick();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                retryAction.onTick();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Loading is hidden only when progress reaches 100 without an error, so a load
                // that stalls keeps the indicator up.
                if(newProgress == 100 && !loadFailed)
                    showContent();
            }
        });
    }

    public void loadReport(String title, String url){
        // Kept so that the retry action can reload the same report.
        this.url = url;
        loadFailed = false;
        this.setTitle(title);
        webView.loadUrl(url);
    }
}
