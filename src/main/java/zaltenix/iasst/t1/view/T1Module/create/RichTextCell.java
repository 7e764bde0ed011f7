/*
 * Shows server-rendered HTML for a rich-text field: createView adds a WebView under the title, and
 * setModel sends model.text to ApiClient.getRichTextHtml and loads the returned markup. Errors and
 * timeouts are reported as toasts rather than inside the cell. createView must run first because
 * setModel writes into webView.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONException;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class RichTextCell extends CellView<TextValue> {


    WebView webView;

    public RichTextCell() {
    }

    public View createView(FormField field) {
        View result = super.createView(field);

        titleText.setTextColor(Color.parseColor("#727272"));

        webView = new WebView(AppContext.context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setHorizontalScrollBarEnabled(true);
        contentView.addView(webView);

        return result;
    }

    public void setModel(TextValue model) {
        super.setModel(model);


        // Empty text sends no request, so the WebView keeps whatever it showed before.
        if (model.text.length() == 0) return;
        ApiClient.getRichTextHtml(model.text, new Callback2<T1Response>() {
            @Override
            public void onResult(final @NonNull T1Response t1Response) {
                try {
                    // The HTML is the data string of the raw JSON; a null body is ignored and a
                    // missing data key is only logged.
                    if (t1Response.rawJson != null) {

                        String data = t1Response.rawJson.getString("data");
                        webView.loadData(data, "text/html; charset=UTF-8", null);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Callback2<T1Response>() {
            public void onResult(final @NonNull T1Response t1Response) {

                // Prefers the server's tag as the message and falls back to the generic rich-text
                // error text when the tag is empty.
                if (!t1Response.tag.isEmpty())
                    ToastUtil.showToast(t1Response.tag);
                else
                    ToastUtil.showToast(StringResources.getString(R.string.msg_richtext_err));

            }

            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_richtext_err));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                // Scheduler callback that reports a timeout instead of the generic error.
                ToastUtil.showToast(StringResources.getString(R.string.msg_richtext_timeout));
            }
        });
    }

}
