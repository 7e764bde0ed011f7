/*
 * Host callbacks for the index screen. T1Index.Init hands the implementation to IndexPresenter,
 * and T1Index.GetObserver returns it to other code.
 */
package com.zaltenix.api;

import zaltenix.iasst.t1.model.App.T1AppModel;

public interface IT1Index {
    //view加载完成后的回调
    void onViewCreated();
    //首页T1应用点击时的回调
    void RunT1App(T1AppModel app);
    //scanbutton被点击时的回调
    void ScanButtonOnClick();

    //跳转到系统应用的回调
    void SystemAppOnClick(T1AppModel model);

    void onSyncLocal();

    void onSyncNew();

    void onShowApproveList();

    void onShowNoticeList();

    void onShowReportList();
}
