/*
 * Shows the title and text of a tapped push notification that has no specialised screen. The text
 * comes from the notification_data extra, which PushMessage.toJson builds. The first intent is
 * shown on create, and later ones replace it through onNewIntent.
 */
package zaltenix.iasst.push;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.receiver.R;

public class PushDetailView extends BaseActivity {

    private TextView contentView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // App context is set up before super.onCreate, because the activity may be started from a
        // notification while no other app screen has run.
        AppContext.init(this, this);
        super.onCreate(savedInstanceState);
        // showIntent writes into contentView2, so onViewReady must already have assigned it by
        // this point.
        showIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this running instance replaces the text shown.
        showIntent(intent);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        getItems();
    }

    private void getItems() {
        setContentView2(R.layout.view_push_detail);
        contentView2 = (TextView) rootView.findViewById(R.id.push_detail_content);
        showContent();
    }


    private void showIntent(Intent intent) {
        String data = intent.getStringExtra("notification_data");
        // An intent without the extra leaves the title and text unchanged.
        if (data != null) {
            PushMessage message = new PushMessage(data);
            setTitle(message.title);
            contentView2.setText(message.content);
        }
    }
}
