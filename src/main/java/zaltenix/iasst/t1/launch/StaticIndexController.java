/*
 * IndexController variant whose only change is the static index view class.
 */
package zaltenix.iasst.t1.launch;

import zaltenix.iasst.t1.view.Index.T1StaticIndexView;

public class StaticIndexController extends IndexController {
    public StaticIndexController(){
        viewClass = T1StaticIndexView.class;
    }
}
