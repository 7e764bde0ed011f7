/*
 * Runs the notice message list: it wires the list view's refresh, search and paging actions to the
 * message repository, and acts as a home-list data source that exposes the current notice and its
 * unread count. A refresh clears that count, saves the notice and read position, updates the home
 * list and then restarts paging. A search keeps its keyword in this presenter so each load-more
 * call runs the same query.
 */
package zaltenix.iasst.t1.presenter.notice;

import android.support.annotation.NonNull;

import java.util.List;

import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.model.message.Message;
import zaltenix.iasst.t1.model.message.MessageRepository;
import zaltenix.iasst.t1.model.notice.Notice;
import zaltenix.iasst.t1.view.Notice.T1NoticeDetailView;
import zaltenix.iasst.t1.view.Notice.T1NoticeListView;

/*
    消息部分控制器
*/
public class NoticeListPresenter extends PresenterBase<MessageRepository,T1NoticeListView,Message> implements DataSource {

    /**
     * Search text from the latest search; an empty string is the initial value.
     */
    public String keyword = "";
    public Notice currentNotice;//当前通知对象

    public NoticeListPresenter(){
        model =new MessageRepository();
        viewClass = T1NoticeListView.class;
    }

    /**
     * Used as a data source only; this constructor sets no view class, just the repository's
     * request handler.
     */
    public NoticeListPresenter(RequestListener httpHandler){
        model =new MessageRepository();
        this.model.httpHandler = httpHandler;
    }

    //同步列表数据
    @Override
    public void syncViews() {
        ((T1NoticeListView)(view)).SyncList(items);
    }

    //绑定各项事件
    @Override
    public void onViewReady(){
        super.onViewReady();
        //refresh事件
        ((T1NoticeListView)view).refreshAction = new TaskScheduler() {
            @Override
            public void onTick() {
                //reload list
                reloadList();
            }
        };
        //搜索返回事件
        ((T1NoticeListView)view).backAction = new TaskScheduler(){

            // Leaving search and clearing it do the same thing: empty the displayed list and
            // restart paging through this class's restart, which also resets the more flag.
            @Override
            public void onTick() {
                openedView.resetList();
                restart();
            }
        };
        //搜索清空事件
        ((T1NoticeListView)view).emptyAction = new TaskScheduler(){
            @Override
            public void onTick() {

                openedView.resetList();
                restart();
            }
        };
        //搜索回车事件
        ((T1NoticeListView)view).errorAction = new Callback2<String>(){

            // Entering a search stores the keyword, resets the search paging flag, clears the list
            // and then fires loadMoreAction to fetch the first page of results.
            @Override
            public void onResult(@NonNull String result) {

                keyword = result;
                model.resetSearchMoreFlag();
                openedView.resetList();
                ((T1NoticeListView)view).loadMoreAction.onTick();
            }
        };

        //搜索加载更多事件
        ((T1NoticeListView)view).loadMoreAction = new TaskScheduler(){

            @Override
            public void onTick() {
                // Each page of results goes straight to SyncList, which receives only that page's
                // messages.
                model.search(keyword, new Callback2<List<Message>>() {
                    @Override
                    public void onResult(@NonNull List<Message> result) {
                        ((T1NoticeListView) view).SyncList(result);
                    }
                });
            }
        };
    }

    //重置列表
    public void reloadList(){
        // Skips this class's restart, so the paging flag is kept.
        super.restart();
    }

    //加载完成，重置flag
    @Override
    public void restart(){
        // The more flag is reset before the base restart reloads, so paging begins again from the
        // first page.
        model.resetMoreFlag();
        super.restart();
    }

    //fetch model which store into cell
    @Override
    public Record getRecord()
    {
        // Reads the notice synchronously from the repository, and also keeps it as currentNotice
        // so a later refresh can clear its unread count.
        currentNotice = model.loadNotice();
        return currentNotice;
    }

    //update record every time
    @Override
    public void loadRecords(final Callback2<Record> callback)
    {
        // currentNotice is updated before the caller's callback, so the home cell and refresh both
        // see the newest notice.
        model.fetchNotice(new Callback2<Record>() {
            @Override
            public void onResult(@NonNull Record record) {
                currentNotice = (Notice)record;

                callback.onResult(record);
            }
        });
    }

    //刷新列表，重置未读数
    @Override
    public void refresh(){

        //save unread count to cache
        if(currentNotice!=null) {
            // The unread count is set to zero and saved along with the last read id before the
            // home list refreshes, so the badge there shows zero.
            currentNotice.unReadCount = 0;

            model.saveLastReadId();
            model.saveNotice(currentNotice);

            //刷新首页
            IndexController.sectionManager.refreshList();
        }

        // Loads data first and only then restarts, so the list rebuilds from the newly loaded
        // data.
        loadWithCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                restart();
            }
        });
    }

    //打开通知详情
    public void openDetail(String msgId,final T1NoticeDetailView detailView)
    {
        // The presenter's own constructor makes a new detail view, which is replaced with the view
        // passed in before initView binds into it.
        model.getById(msgId, new Callback2<Message>(){

            @Override
            public void onResult(@NonNull Message result) {
                NoticeDetailPresenter presenter = new NoticeDetailPresenter(result);
                presenter.view = detailView;
                presenter.initView();
                detailView.showContent();
            }
        });
    }
}
