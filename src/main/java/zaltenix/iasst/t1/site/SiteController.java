/*
 * Wraps CustomSiteModel: init loads custom sites and reports through the given callbacks, after
 * which getIndexMid returns the selected id.
 */
package zaltenix.iasst.t1.site;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.site.CustomSiteModel;

public class SiteController  {

    private CustomSiteModel model;
    public static SiteController instance;

    public SiteController(){
        instance = this;
        model = new CustomSiteModel();
    }

    public void init(TaskScheduler success, TaskScheduler error){
        model.loadCustomSites(success, error);
    }

    public String getIndexMid(){
        return model.selectedId;
    }
}
