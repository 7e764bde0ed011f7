/*
 * Drives the approval message list. onViewReady wires the view's actions: add, empty and
 * pending-type changes reset the model and restart paging, while the no-more action reloads
 * without a reset. A keyword search clears the model's search-more flag and reruns the search that
 * matches the view's current filter. As a DataSource it also exposes a Notice for the latest
 * message, kept in pageState, whose unread count drops as items are processed.
 */
package zaltenix.iasst.t1.presenter.approve;

import android.support.annotation.NonNull;

import java.util.List;

import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.model.approval.ApproveListModel;
import zaltenix.iasst.t1.model.approval.ApproveMessage;
import zaltenix.iasst.t1.model.notice.Notice;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.view.Approve.T1ApproveListView;

public class ApproveListPresenter extends PresenterBase<ApproveListModel, T1ApproveListView, ApproveMessage> implements DataSource {

    public ApproveListPresenter() {
        model = new ApproveListModel();
        viewClass = T1ApproveListView.class;
    }

    @Override
    public void syncViews() {
        openedView.SyncList(items);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        openedView.presenter = this;
        // Starts with the empty item type; pendingCallback replaces it later.
        model.setItemType("");

        // The no-more action reloads without model.reset(), unlike restart.
        openedView.noMoreAction = new TaskScheduler() {
            @Override
            public void onTick() {
                reloadList();
            }
        };

        openedView.addAction = new TaskScheduler() {
            @Override
            public void onTick() {
                openedView.reload();
                restart();
            }
        };

        openedView.emptyAction = new TaskScheduler() {
            @Override
            public void onTick() {
                openedView.reload();
                restart();
            }
        };

        openedView.resultCallback = new Callback2<String>() {
            @Override
            public void onResult(@NonNull String keyword) {
                // The keyword is stored on the presenter first so the refresh below searches with
                // it. refreshAction is read only when a search fires, by which time its assignment
                // further down has run.
                ApproveListPresenter.this.keyword = keyword;

                model.clearSearchMoreFlag();
                openedView.reload();
                openedView.refreshAction.onTick();
            }
        };

        openedView.refreshAction = new TaskScheduler() {
            @Override
            public void onTick() {
                final Callback2<List<ApproveMessage>> syncCallback = new Callback2<List<ApproveMessage>>() {
                    @Override
                    public void onResult(@NonNull List<ApproveMessage> data) {
                        openedView.SyncList(data);
                    }
                };


                // Each filter calls its own search with the stored keyword, and all three pass
                // results through syncCallback to the view. A filter matching none of the three
                // does nothing.
                if (openedView.currentFilter == T1ApproveListView.ApproveFilter.All) {
                    model.searchAll(keyword, new Callback2<List<ApproveMessage>>() {
                        @Override
                        public void onResult(@NonNull List<ApproveMessage> data) {
                            syncCallback.onResult(data);
                        }
                    });
                } else if (openedView.currentFilter == T1ApproveListView.ApproveFilter.Undispose) {
                    model.searchUndisposed(keyword, new Callback2<List<ApproveMessage>>() {
                        @Override
                        public void onResult(@NonNull List<ApproveMessage> data) {
                            syncCallback.onResult(data);
                        }
                    });
                } else if (openedView.currentFilter == T1ApproveListView.ApproveFilter.Dispose) {
                    model.searchDisposed(keyword, new Callback2<List<ApproveMessage>>() {
                        @Override
                        public void onResult(@NonNull List<ApproveMessage> data) {
                            syncCallback.onResult(data);
                        }
                    });
                }
            }
        };

        openedView.pendingCallback = new Callback2<String>() {
            @Override
            public void onResult(@NonNull String result) {
                // The result string becomes the model's item type, and the list restarts from a
                // reset model.
                model.setItemType(result);
                openedView.reload();
                restart();
            }
        };
    }

    /**
     * Reloads while keeping the model's paging state; restart resets it first.
     */
    public void reloadList() {
        super.restart();
    }

    @Override
    public void restart() {
        // The model is reset before the base restart runs, so paging restarts from a reset model.
        model.reset();
        super.restart();
    }

    /**
     * Latest-message Notice. getRecord fills it from the model's cache, loadRecords fills it from
     * model.loadLatestMessage, and onItemProcessed lowers its unread count.
     */
    public Notice pageState;
    public String keyword = "";

    @Override
    public Record getRecord() {
        // Each call overwrites pageState with the cached message, which may be null.
        pageState = model.getCachedMessage();
        return pageState;
    }

    @Override
    public void loadRecords(final Callback2<Record> callback) {
        model.loadLatestMessage(new Callback2<Record>() {
            @Override
            public void onResult(@NonNull Record data) {
                // The record is cast to Notice and stored before the caller is told, so pageState
                // matches what the caller receives.
                pageState = (Notice) data;
                callback.onResult(data);
            }
        });
    }

    @Override
    public void refresh() {
        // Loads first, and restarts the list only after loadWithCallback signals completion.
        loadWithCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                restart();
            }
        });
    }

    public void onItemProcessed(ApproveMessage item) {
        // Only finished items count. For example, with unReadCount 3, one processed item leaves 2,
        // caches the Notice again and refreshes the section list. At 0, or with no pageState,
        // nothing changes, so the count never goes negative.
        if (item.done) {
            if (pageState != null && pageState.unReadCount > 0) {
                pageState.unReadCount--;

                model.cacheMessage(pageState);

                IndexController.sectionManager.refreshList();
            }
        }
    }
}
