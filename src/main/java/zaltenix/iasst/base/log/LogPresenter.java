/*
 * Drives the log list screen. It reloads the list each time the screen starts and wires two
 * actions: the clear button deletes the log files and then reloads the list, and tapping a row
 * opens that file in a new LogContentPresenter.
 */
package zaltenix.iasst.base.log;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.presenter.AdapterPresenter;
import zaltenix.iasst.common.Callback2;

public class LogPresenter extends AdapterPresenter<LogModel, LogListView, LogEntry> {

    public LogPresenter() {
        model = new LogModel();
        viewClass = LogListView.class;
    }

    @Override
    public void onStart() {
        super.onStart();
        //界面显示 重新获取
        restart();
        // bindEvents needs the view's clearButton, which LogListView creates in onViewReady.
        bindEvents();
    }

    public void bindEvents() {
        ((LogListView) view).clearButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                model.deleteLogs();
                items.clear();
                ((LogListView) view).items.clear();
                adapter.refresh();
                restart();
            }
        });
        adapter.setItemClickListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer integer) {
                // Assumes the tapped row position matches the order of model.entries.
                new LogContentPresenter(model.entries.get(integer).file).loadView(null);
            }
        });
    }
}
