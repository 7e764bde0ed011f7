/*
 * Shows one notice message: it binds the message into the detail view's root and passes a retry
 * that runs the binding again.
 */
package zaltenix.iasst.t1.presenter.notice;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.message.Message;
import zaltenix.iasst.t1.view.Notice.T1NoticeDetailView;
import zaltenix.iasst.t1.view.Notice.T1NoticeListView;

/**
 * 通知详情控制器
 */

public class NoticeDetailPresenter extends BaseController<Message,T1NoticeDetailView> {
    public T1NoticeListView listView;

    public NoticeDetailPresenter(Message message){
        this.model = message;
        view = new T1NoticeDetailView();
        this.viewClass = T1NoticeDetailView.class;
    }

    /**
     * This constructor does not create a view, so view must be assigned before initView runs, as
     * openDetail in the list presenter does.
     */
    public NoticeDetailPresenter(Message message,T1NoticeListView view){
        this.model = message;
        this.viewClass = T1NoticeDetailView.class;
        listView = view;
    }

    @Override
    public void initView()
    {
        view.showContent();
        // The retry callback calls initView again, which shows the content and binds the notice
        // again. The list view, which can be null, and the true flag go to the binder unchanged.
        T1NoticeDetailView.bindNotice(((T1NoticeDetailView) view).rootView, this, new TaskScheduler() {
            @Override
            public void onTick() {
                initView();
            }
        },listView,true);
    }
}
