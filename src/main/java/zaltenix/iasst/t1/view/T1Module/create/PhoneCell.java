/*
 * Read-only text cell shown in a fixed blue that, when tapped, starts a phone call to the number
 * it displays through the app's current activity.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.t1.model.approval2.FormField;

public class PhoneCell extends TextCell {
    @Override
    public View createView(FormField field) {
        View result = super.createView(field);
        textView.setTextColor(Color.parseColor("#5da6ea"));
        textView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                String number = textView.getText().toString();
                // An empty number leaves nothing to call, so the tap is ignored.
                if (number.isEmpty()) {
                    return;
                }

                Intent intent = new Intent();
                intent.setData(Uri.parse("tel:" + number));
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number filled in.
                intent.setAction(Intent.ACTION_CALL);
                AppContext.activity.startActivity(intent);
            }
        });


        return result;
    }
}
