/*
 * Base for one field's search filter. loadOptions is meant to report a chosen TextValue through
 * the callback but does nothing here. isRemote says whether the options come from a query and
 * returns false here.
 */
package zaltenix.iasst.t1.sort.filter;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class SearchFilter {

    FormField model;

    public SearchFilter(FormField model) {
        this.model = model;
    }

    public void loadOptions(Callback2<TextValue> callback) {
    }

    public Boolean isRemote() {
        return false;
    }

}
