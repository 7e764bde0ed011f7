/*
 * Shows notice messages as a paged list. Each page passed to SyncList is wrapped in
 * NoticeDetailPresenter objects held in items, whose indexes line up with the adapter positions
 * used by bindItem and the click listener. Cells are inflated from the notice cell layout and
 * filled by T1NoticeDetailView.bindNotice, which calls setModel to refresh the adapter when
 * message state changes. Refresh, paging, empty and error handling are passed on to the public
 * action fields, which the owner assigns.
 */
package zaltenix.iasst.t1.view.Notice;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.PagedListView;
import zaltenix.iasst.t1.presenter.notice.NoticeDetailPresenter;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.model.message.Message;

public class T1NoticeListView extends PagedListView<Message> implements ViewRenderer{

    /**
     * Parallel to the adapter's items, one presenter per added row; it stays null until the first
     * page with messages arrives, and resetList clears it.
     */
    public List<NoticeDetailPresenter> items;

    @Override
    public void onViewReady() {
        super.onViewReady();
        setupViews();
    }

    public void setupViews(){
        rootView.setBackgroundColor(Color.parseColor("#f2f2f2"));

        setTitle(StringResources.getString(R.string.notice_notice));

        adapterHelper.attach(listView);

        // The refresh callback runs backAction, so backAction must be assigned before a refresh
        // can fire.
        setRefreshCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                backAction.onTick();
            }
        });

        setFrameContent(R.layout.view_translucent_bg, -1);
    }

    /**
     * Paging state, adapter rows and presenters are cleared together so that list indexes stay
     * aligned with adapter positions.
     */
    public void resetList(){
        reset();
        adapterHelper.clearItems();
        adapterHelper.refresh();
        if(items != null)
            items.clear();
    }

    @Override
    public void SyncList(List<Message> result) {
        if(result != null){

            // No-result shows only when both this page and the existing list are empty; an empty
            // later page leaves the current rows on screen.
            if(result.size() == 0 && adapterHelper.items.size() == 0){
                showNoResult();
            }
            else{

                showContent();

                // A page shorter than the page size means there is nothing more to load
                if(result.size() < Integer.parseInt(T1ItemsApi.pageSize))
                    adapterHelper.detachLoadMore();
                else{
                    adapterHelper.setLoadMoreCallback(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            // Outside search the list pages on; in search loadMoreAction pages
                            // the search.
                            if(!frame.focused)
                                refreshAction.onTick();
                            else
                                loadMoreAction.onTick();
                        }
                    });
                }

                for (Message item : result) {
                    // The presenter gets this view as its renderer, so it can call back into this
                    // list.
                    NoticeDetailPresenter presenter = new NoticeDetailPresenter(item, this);
                    if(items == null)
                        items = new ArrayList<>();
                    items.add(presenter);

                    // One adapter entry is added per message, with this list as its renderer, so
                    // the adapter position equals the message's index in items.
                    adapterHelper.addItem(this);
                }

                // The listener is set again on every page; a click opens the presenter's view with
                // a completion callback that does nothing.
                adapterHelper.setItemClickListener(new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull Integer data) {

                        items.get(data).loadView(new TaskScheduler() {
                            @Override
                            public void onTick() {

                            }
                        });

                    }
                });

                adapterHelper.refresh();
            }
        }
    }

    @Override
    public void setModel(Message message){
        // The argument is ignored; the refresh makes every cell rebind from its presenter's
        // current Message state.
        adapterHelper.refresh();
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showLoading2() {
        // Loading is shown by running emptyAction.
        emptyAction.onTick();
    }

    @Override
    public void showMessage(String message) {
        errorAction.onResult(message);
    }

    @Override
    public void sendRequest(String action, ResponseData response, TaskScheduler onFinish) {
        super.sendRequest(action, response, onFinish);

        // After the base request, a GetNewList action syncs an empty page: the no-result state
        // appears only if the list is already empty, and since 0 is below the page size, load-more
        // is detached.
        if(action.equals("GetNewList"))
            SyncList(new ArrayList<Message>());
    }

    /**
     * Each action is called without a null check, so the owner must assign it before the path that
     * uses it runs.
     */
    public TaskScheduler backAction;
    public TaskScheduler refreshAction;
    public TaskScheduler loadMoreAction;
    public TaskScheduler emptyAction;
    public Callback2<String> errorAction;

    @Override
    public int getViewType() {
        return adapterHelper.items.size();
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_t1_notice);
    }

    @Override
    public void bindItem(View cellView, ItemPosition position) {
        // The list passes itself so confirms can refresh it, and passes false for refreshOnce; the
        // rebind scheduler also refreshes the adapter.
        T1NoticeDetailView.bindNotice(cellView, items.get(position.index), new TaskScheduler() {
            @Override
            public void onTick() {
                adapterHelper.refresh();
            }
        }, this, false);
    }
}
