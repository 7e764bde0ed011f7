/*
 * Singleton front for the index screen. Init stores the host observer and creates an
 * IndexPresenter, which Show and ShowAppList then use, so Init must come first. The static helpers
 * let other code reach the observer.
 */
package com.zaltenix.api;

import com.zaltenix.api.bridge.IndexPresenter;

import java.util.List;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.view.Index.T1IndexView;

public class T1Index {
    private static T1Index current;
    private IndexPresenter ctler;
    private IT1Index observer;

    private T1Index() {
    }

    public static T1Index GetInstance() {
        if(current == null)
            current = new T1Index();
        return current;
    }

    public void Init(IT1Index observer) {
        this.observer = observer;
        this.ctler = new IndexPresenter(observer);
    }

    public void Show(final Boolean visible){
        // Show or hide is applied only after loadView completes, so the view exists first.
        ctler.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                if(visible == true )
                    ctler.show();
                else
                    ctler.hide();
            }
        });
    }

    public void ShowAppList(List<T1AppModel> appList){
        // The presenter's view is cast to T1IndexView, and the list goes to its app view.
        T1IndexView view = (T1IndexView) ctler.view;
        view.appView.SyncList(appList);
    }

    public static Boolean HasObserver(){
        if(current == null || current.observer == null )
            return false;
        return true;
    }

    public static IT1Index GetObserver(){
        // Call HasObserver first; with no instance this dereferences null.
        return current.observer;
    }
}
