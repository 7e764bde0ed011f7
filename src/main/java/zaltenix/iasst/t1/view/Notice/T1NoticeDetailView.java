/*
 * Binds one notice message into a list cell and runs the action a user picks from it. bindNotice
 * reads the presenter's Message and fills in its title, content and date. It shows up to two
 * action buttons directly, offers any others in a dialog, and sets the cell's visible state from
 * message.callback and message.selected. confirmNotice marks the message selected, swaps the
 * content for the loading view and starts a NoticeLoader for the chosen MessageAction. Both
 * completion paths clear selected, and one of them stores a follow-up callback on the message.
 * Because this state lives on the Message rather than on the view, each later bind reads it again
 * after listView.setModel(null) refreshes the adapter.
 */
package zaltenix.iasst.t1.view.Notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.presenter.notice.NoticeLoader;
import zaltenix.iasst.t1.presenter.notice.NoticeDetailPresenter;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.message.MessageAction;
import zaltenix.iasst.t1.model.message.Message;

public class T1NoticeDetailView extends BaseConsumerView {

    @Override
    public void onViewReady() {
        super.onViewReady();
        setContentView2(R.layout.view_t1_notice_detail);
        setTitle(StringResources.getString(R.string.notice_detail));
    }

    /**
     * Returns without touching the cell when the presenter has no model, so the cell keeps
     * whatever it showed from its last bind.
     */
    public static void bindNotice(final View cellView, final NoticeDetailPresenter presenter, final TaskScheduler rebind, final T1NoticeListView listView, final Boolean refreshOnce) {
        if (presenter.model == null)
            return;

        final Message message = presenter.model;

        // Cell views are looked up by the tags set in the cell layout
        final TextView titleTag = (TextView)cellView.findViewWithTag("2110");
        final TextView contentTag = (TextView)cellView.findViewWithTag("2120");
        final TextView dateTag = (TextView)cellView.findViewWithTag("2130");
        final TextView first = (TextView)cellView.findViewWithTag("2144");
        final TextView second = (TextView)cellView.findViewWithTag("2145");
        final RelativeLayout buttonLayouts = (RelativeLayout)cellView.findViewWithTag("2180");
        final View more = cellView.findViewWithTag("2143");
        final View loading = cellView.findViewWithTag("2150");

        titleTag.setText(message.head);
        contentTag.setText(message.content);
        dateTag.setText(message.sendDate);

        // With zero buttons the whole button row is hidden and none of the size branches below
        // run, so the button texts keep their earlier values, unseen.
        if(message.buttons.size() == 0)
            buttonLayouts.setVisibility(View.GONE);
        else
            buttonLayouts.setVisibility(View.VISIBLE);

        final View content = cellView.findViewWithTag("2140");
        final View callbackButton = cellView.findViewWithTag("2160");
        final View secondButton = cellView.findViewWithTag("2142");
        final View callbackLabel = cellView.findViewWithTag("2170");
        // For example, with 3 buttons the last branch runs: buttons 0 and 1 get their titles, the
        // more view is shown, and button 2 is reached only through the dialog.
        if(message.buttons.size() == 1){
            secondButton.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            first.setText(message.buttons.get(0).title);
        }
        if(message.buttons.size() == 2){
            secondButton.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
            first.setText(message.buttons.get(0).title);
            second.setText(message.buttons.get(1).title);
        }
        if(message.buttons.size() > 2){
            secondButton.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            first.setText(message.buttons.get(0).title);
            second.setText(message.buttons.get(1).title);
        }
        // A pending callback replaces the content view with the callback button and its label;
        // otherwise the content view is shown and both callback views are hidden.
        if(message.callback != null){
            callbackButton.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            callbackLabel.setVisibility(View.VISIBLE);
        }
        else{
            loading.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            callbackButton.setVisibility(View.GONE);
            callbackLabel.setVisibility(View.GONE);
        }

        // selected is checked last so that an in-flight confirm always shows the loading view,
        // even when a callback is also pending; the callback label keeps the visibility set above.
        if(message.selected){
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            callbackButton.setVisibility(View.GONE);
        }


        callbackButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // The callback runs once and is then cleared, so the next bind falls back to
                // showing the content view.
                message.callback.onTick();
                message.callback = null;
            }
        });

        content.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // A tap on the content view confirms the first action.
                confirmNotice(message, message.buttons.get(0), cellView, listView, refreshOnce);
            }
        });

        secondButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                confirmNotice(message, message.buttons.get(1), cellView, listView, refreshOnce);
            }
        });

        more.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {

                // Buttons beyond the first two are offered in a dialog
                CharSequence[] array = new CharSequence[message.buttons.size() - 2];

                for(int i = 2; i < message.buttons.size(); i++)
                    array[i - 2] = message.buttons.get(i).title;

                new AlertDialog.Builder(AppContext.context).setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index is shifted back by 2 into the full button list, so item
                        // 0 selects button 2.
                        confirmNotice(message, message.buttons.get(which + 2), cellView, listView, refreshOnce);
                    }
                }).setNegativeButton(StringResources.getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


    }

    public static void confirmNotice(final Message message, final MessageAction action, final View cellView, final T1NoticeListView listView, final Boolean refreshOnce){

        // selected is set before the list refresh so that a rebind during loading shows the
        // loading view.
        message.selected = true;

        // Without a list view, only this cell's views are toggled directly, with no adapter
        // refresh.
        if(listView != null)
            listView.setModel(null);

        // The loading view is shown at once, without waiting for the adapter to rebind.
        cellView.findViewWithTag("2140").setVisibility(View.GONE);
        cellView.findViewWithTag("2150").setVisibility(View.VISIBLE);

        NoticeLoader loader = new NoticeLoader(action);

        // The loader reports back in one of two ways: the first restores the content view, and the
        // second hands back a TaskScheduler that is kept on the message for the callback button.
        loader.loadNotice(refreshOnce, new TaskScheduler() {
            @Override
            public void onTick() {

                message.selected = false;

                if(listView != null)
                    listView.setModel(null);

                cellView.findViewWithTag("2150").setVisibility(View.GONE);
                cellView.findViewWithTag("2140").setVisibility(View.VISIBLE);

            }
        }, new Callback2<TaskScheduler>() {
            @Override
            public void onResult(@NonNull TaskScheduler callback) {
                message.selected = false;
                // Stored so that bindNotice shows the callback button and its tap runs this
                // scheduler.
                message.callback = callback;

                if(listView != null)
                    listView.setModel(null);

                // These direct view changes last only until the next bind, when bindNotice applies
                // its own rules from message state.
                cellView.findViewWithTag("2150").setVisibility(View.GONE);
                cellView.findViewWithTag("2160").setVisibility(View.VISIBLE);
                cellView.findViewWithTag("2140").setVisibility(View.VISIBLE);
            }
        });
    }




}
