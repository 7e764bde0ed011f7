/*
 * Pages through approval messages and wraps each one in an ApproveDetailPresenter, whose cell is
 * drawn by T1ApproveDetailView.bindDetail. SyncList appends a fetched page and uses the page size
 * to decide whether more can load. The adapter calls back here as ViewRenderer for cell views,
 * bindings and counts. The header icon opens the category picker, and two filter buttons toggle
 * currentFilter. The public TaskScheduler and callback fields pass refresh, paging, empty and
 * result events to whoever assigned them. The items list and the adapter's own list grow together
 * and share indexes.
 */
package zaltenix.iasst.t1.view.Approve;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.PagedListView;
import zaltenix.iasst.t1.model.approval.ApproveMessage;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.presenter.approve.ApproveCategoryPresenter;
import zaltenix.iasst.t1.presenter.approve.ApproveDetailPresenter;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;

/**
 * 审批列表的View层
 */

public class T1ApproveListView extends PagedListView<ApproveMessage> implements ViewRenderer {
    @Override
    public void onViewReady() {
        super.onViewReady();

        setupViews();
    }

    public void setupViews() {
        listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        setTitle(StringResources.getString(R.string.approve_all));
        // The header icon opens the category picker.
        setRightImage(R.drawable.v4_i_file, new TaskScheduler() {
            @Override
            public void onTick() {
                showOptions();
            }
        });
        adapterHelper.attach(listView);
        setRefreshCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                // Pull-to-refresh runs addAction, which must be assigned before the first refresh.
                addAction.onTick();
            }
        });
        setFrameContent(R.layout.view_search_filter,-1);
        bindFilters();
    }

    private  void showOptions() {
        final ApproveCategoryPresenter optionsPresenter = new ApproveCategoryPresenter();
        optionsPresenter.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                // pendingCallback is read only once the picker's view has loaded, and the picker's
                // selection is forwarded to it.
                optionsPresenter.setOnCategorySelected(pendingCallback);
            }
        });
    }

    /**
     * Empties both the adapter and items so the next SyncList starts again at index 0. The two
     * must stay in step because bindItem looks items up by adapter position.
     */
    public void reload() {
        adapterHelper.clearItems();
        adapterHelper.refresh();
        if (items != null) {
            items.clear();
        }
        showLoading();
    }

    public void bindFilters() {
        undisposeFilterView = frame.suggestionView.findViewById(R.id.view_search_filter_undispose);
        disposeFilterView = frame.suggestionView.findViewById(R.id.view_search_filter_dispose);

        undisposeFilterView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // The two filters act as exclusive toggles. Example for undispose: from All it
                // goes to Undispose and turns grey, a second tap returns to All and white, and
                // from Dispose it switches to Undispose and whitens the dispose button. Only the
                // field and the colours change here; no reload is started.
                if (currentFilter == ApproveFilter.All) {
                    undisposeFilterView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    currentFilter = ApproveFilter.Undispose;
                } else if (currentFilter == ApproveFilter.Undispose) {
                    undisposeFilterView.setBackgroundColor(Color.WHITE);
                    currentFilter = ApproveFilter.All;
                } else {
                    undisposeFilterView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    disposeFilterView.setBackgroundColor(Color.WHITE);
                    currentFilter = ApproveFilter.Undispose;
                }
            }
        });
        disposeFilterView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // The same toggle as the undispose handler, with the two buttons' roles swapped.
                if (currentFilter == ApproveFilter.All) {
                    disposeFilterView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    currentFilter = ApproveFilter.Dispose;
                } else if (currentFilter == ApproveFilter.Dispose) {
                    disposeFilterView.setBackgroundColor(Color.WHITE);
                    currentFilter = ApproveFilter.All;
                } else {
                    disposeFilterView.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    undisposeFilterView.setBackgroundColor(Color.WHITE);
                    currentFilter = ApproveFilter.Dispose;
                }
            }
        });
    }


    @Override
    public void SyncList(List<ApproveMessage> list) {
        if (list != null) {
            // The no-result state appears only when the page is empty and nothing is listed yet.
            // An empty later page goes on to the content branch and removes load-more.
            if (list.size() == 0 && adapterHelper.items.size() == 0) {
                showNoResult();
            } else {
                showContent();
                // A page shorter than T1ItemsApi.pageSize, which is parsed from a string, is
                // treated as the last page. Example: with a page size of 20, a page of 12 detaches
                // load-more, while a page of 20 keeps it.
                if (list.size() < Integer.parseInt(T1ItemsApi.pageSize)) {
                    adapterHelper.detachLoadMore();
                } else {
                    adapterHelper.setLoadMoreCallback(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            // Load-more asks for the next page only while frame.focused is set;
                            // otherwise noMoreAction runs.
                            if (frame.focused) {
                                refreshAction.onTick();
                            } else {
                                noMoreAction.onTick();
                            }
                        }
                    });
                }
                for (ApproveMessage message : list) {
                    // Each message gets its own presenter, whose model uses this view as
                    // httpHandler and which registers this view as its Bindable listener.
                    ApproveDetailPresenter p = new ApproveDetailPresenter(message);
                    p.model.httpHandler = this;
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    p.addListener((Bindable) this);
                    items.add(p);
                    // Adding one adapter item per presenter keeps adapter positions aligned with
                    // indexes into items.
                    adapterHelper.addItem(this);
                }
                // The listener is set again on every page. A click loads that position's presenter
                // view, with an empty completion callback.
                adapterHelper.setItemClickListener(new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull Integer position) {
                        items.get(position).loadView(new TaskScheduler() {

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
    public void setModel(ApproveMessage item) {
        // Redraws every cell, then passes the processed message to the list presenter.
        adapterHelper.refresh();
        presenter.onItemProcessed(item);
    }

    @Override
    public int getViewType() {
        // The adapter's own item count, which matches items while both are filled only by
        // SyncList.
        return adapterHelper.items.size();
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_t1_approve);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        // onDone refreshes the adapter so that cells redraw after a successful approve or reject.
        T1ApproveDetailView.bindDetail(view, items.get(position.index), new TaskScheduler() {
            @Override
            public void onTick() {
                adapterHelper.refresh();
            }
        });
    }

    @Override
    public void dismissLoading() {
        // Resets the filter to All and whitens both buttons. The filter views must already exist,
        // so bindFilters must have run first.
        currentFilter = ApproveFilter.All;
        undisposeFilterView.setBackgroundColor(Color.WHITE);
        disposeFilterView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void showLoading2() {
        // showLoading2 and showMessage just forward to emptyAction and resultCallback, which must
        // be assigned first.
        emptyAction.onTick();
    }

    @Override
    public void showMessage(String path) {
        resultCallback.onResult(path);
    }

    @Override
    public void sendRequest(String action, ResponseData data, TaskScheduler when) {
        super.sendRequest(action, data, when);
        // After the base send, "GetNewList" feeds an empty page to SyncList. That shows no-result
        // if nothing is listed yet, and otherwise removes load-more. "Approve" and "Reject"
        // trigger a redraw.
        if (action.equals("GetNewList")) {
            ArrayList<ApproveMessage> list = new ArrayList<>();
            SyncList(list);
        }
        if (action.equals("Approve") || action.equals("Reject")) {
            adapterHelper.refresh();
        }
    }

    public TaskScheduler refreshAction;
    public Callback2<String> resultCallback;
    public Callback2<String> pendingCallback;
    public enum ApproveFilter {All, Undispose, Dispose}

    /**
     * Starts at All, and dismissLoading puts it back to All.
     */
    public ApproveFilter currentFilter = ApproveFilter.All;
    public View undisposeFilterView;
    public View disposeFilterView;
    public TaskScheduler noMoreAction;
    public TaskScheduler addAction;
    public TaskScheduler emptyAction;

    public ApproveListPresenter presenter;
    /**
     * Created by the first SyncList that receives a non-empty page. reload clears it but keeps the
     * same list object.
     */
    public List<ApproveDetailPresenter> items;
}
