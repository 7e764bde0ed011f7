/*
 * Fills the option picker from the field's own items. Each item's value becomes the option value,
 * and its text becomes both the option text and the label, so labels and options match index for
 * index. If the items are null or empty, both lists stay empty and loadOptions only shows the
 * no-content toast.
 */
package zaltenix.iasst.t1.sort.filter;

import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;

public class ModelOptionFilter extends StringOptionFilter {
    public ModelOptionFilter(FormField model) {
        super(model);
        if (model.items != null && !model.items.isEmpty()) {
            for (OptionItem i : model.items) {
                TextValue op = new TextValue(i.value, i.text);
                options.add(op);
                labels.add(i.text);
            }
        }
    }
}
