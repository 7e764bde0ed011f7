/*
 * A form model that always loads its template from the server through fetchFromServer and returns
 * that call's Cancelable.
 */
package zaltenix.iasst.t1.model.approval2;

import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;

public class ActionSubmitter extends FormModel {

    public ActionSubmitter(String templateName) {
        super(templateName);
    }

    @Override
    public Cancelable loadTemplate(TaskScheduler onSuccess, TaskScheduler onFailure) {
        return fetchFromServer(onSuccess, onFailure);
    }
}
