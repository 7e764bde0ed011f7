package zaltenix.iasst.t1.sort.filter;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

/**
 * A two-option filter. Options True and False (texts Y and N, as a Check field stores them) line
 * up by index with the localized yes and no labels.
 */
public class BooleanFilter extends StringOptionFilter {
    public BooleanFilter(FormField model) {
        super(model);
        options.add(new TextValue("True", "Y"));
        options.add(new TextValue("False", "N"));
        labels.add(StringResources.getString(R.string.listview_search_yes));
        labels.add(StringResources.getString(R.string.listview_search_no));
    }
}
