/*
 * Reads a whole log file into memory and shows it as plain text in the WebView of a LogWebView
 * screen. The file is read in onStart, and the text is loaded into the view only after the read
 * loop ends.
 */
package zaltenix.iasst.base.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import zaltenix.iasst.base.presenter.ModelPresenter;

public class LogContentPresenter extends ModelPresenter<LogModel, LogWebView> {

    /**
     * Set by the constructor and read only in onStart, so it must name a readable file before the
     * screen starts.
     */
    public File logFile;

    public LogContentPresenter(File file) {
        logFile = file;
        viewClass = LogWebView.class;
    }

    @Override
    public void onStart() {
        view.showLoading();
        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader br;
            br = new BufferedReader(new FileReader(logFile));
            String readLine;
            // readLine drops line breaks, so each line is followed by a new break.
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine).append('\n');
            }
            // If the file is missing or a read fails, the stack trace is printed and whatever text
            // was read so far is still shown, which may be nothing.
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((LogWebView) view).webView.getSettings().setDefaultTextEncodingName("UTF-8");
        ((LogWebView) view).webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        ((LogWebView) view).webView.loadData(sb.toString(), "text/plain", "UTF-8");
        view.showContent();
    }
}
