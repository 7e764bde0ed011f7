/*
 * Receives an app list; T1Component.InitAppList passes an implementation to AppListSync.
 */
package com.zaltenix.api;

import java.util.List;

import zaltenix.iasst.t1.model.App.T1AppModel;

public interface IT1AppList {
    void SyncList(List<T1AppModel> appList);
}
