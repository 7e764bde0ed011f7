package com.zaltenix.api.bridge;

import com.zaltenix.api.IT1AppList;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.presenter.applist.AppListPresenter;

/**
 * Flattens the app tree for the list view: apps whose sub items all have children are listed as
 * their groups, apps without sub items come last, and the message centre and hidden apps are left
 * out.
 */
public class AppListSync extends AppListPresenter {
  public AppListSync(IT1AppList list) {
    super(list);
  }

  @Override
  public void syncViews() {
    List<T1AppModel> all = new ArrayList<>();
    List<T1AppModel> noSub = new ArrayList<>();
    for (T1AppModel model : items) {
      if (model.title.equals("消息中心")) continue;
      if (model.visible == false) continue;
      if (model.items == null || model.items.size() == 0) {
        noSub.add(model);
        continue;
      }
      for (T1AppModel group : model.items) {
        if (group.items == null || group.items.size() == 0) {
          // a group without sub items: show the whole app once and stop
          all.add(model);
          break;
        }
        all.add(group);
      }
    }
    if (noSub.size() > 0) {
      for (T1AppModel holder : noSub) {
        all.add(holder);
      }
    }
    appListView.SyncList(all);
  }
}
