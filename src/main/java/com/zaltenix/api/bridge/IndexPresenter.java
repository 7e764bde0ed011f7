/*
 * Adapts IndexController to an optional IT1Index listener: onStart, initManagers and onTokenValid
 * each notify the listener, when one is set, before their own work. initManagers builds the home
 * section manager with three list sections and the ad-banner card manager. checkToken starts at
 * most one login at a time, tracked by tokenChecking and tokenValid. A successful login leads to
 * onTokenValid, which reloads the sections and restarts the sign list.
 */
package com.zaltenix.api.bridge;

import com.zaltenix.api.IT1Index;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;
import zaltenix.iasst.t1.presenter.home.HomeListPresenter;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;
import zaltenix.iasst.t1.presenter.report.ReportListPresenter;
import zaltenix.iasst.t1.items.SignListController;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.view.Index.T1IndexView;

public class IndexPresenter extends IndexController {
  private IT1Index indexListener;

  public IndexPresenter(IT1Index listener) {
    this.indexListener = listener;
  }

  @Override
  public void onStart() {
    if (indexListener != null) indexListener.onViewCreated();
    super.onStart();
  }

  @Override
  public void initManagers() {
    if (indexListener != null) indexListener.onSyncLocal();

    // The home view is reached through a cast, so view has to be a T1IndexView.
    sectionManager = new HomeListPresenter(((T1IndexView) view).homeView);
    sectionManager.addItem(new ApproveListPresenter());
    sectionManager.addItem(new NoticeListPresenter());
    sectionManager.addItem(new ReportListPresenter());
    sectionManager.loadCells();

    // The card manager is the IndexPresenter class from the t1.index package, not this class,
    // which is why the fully qualified name is used.
    cardManager = new zaltenix.iasst.t1.index.IndexPresenter(((T1IndexView) view).adBanner);
    cardManager.refresh();
  }

  @Override
  public void checkToken() {
    // Returns early while a token is valid or a check is running; the second and third callbacks
    // both mark the token invalid, so a later checkToken call tries again.
    if (tokenValid || tokenChecking) return;
    tokenChecking = true;
    T1LoginController.instance.startLogin(new TaskScheduler() {
      @Override
      public void onTick() {
        tokenChecking = false;
        tokenValid = true;
        onTokenValid();
      }
    }, new TaskScheduler() {
      @Override
      public void onTick() {
        tokenChecking = false;
        tokenValid = false;
      }
    }, new TaskScheduler() {
      @Override
      public void onTick() {
        tokenChecking = false;
        tokenValid = false;
      }
    });
  }

  @Override
  public void onTokenValid() {
    if (indexListener != null) indexListener.onSyncNew();
    // sectionManager is only assigned in initManagers, so that method has to have run before a
    // valid token arrives.
    sectionManager.loadCellsAsync();
    SignListController signController = new SignListController();
    signController.restart();
  }

  /** The index window shows again. */
  public void show() {
    view.setVisible(true);
  }

  /** The index stays open but its window is hidden. */
  public void hide() {
    view.setVisible(false);
  }
}
