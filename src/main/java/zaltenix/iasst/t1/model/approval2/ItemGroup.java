/*
 * A FormField that holds child fields, with its type set to "".
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup extends FormField {
    public List<FormField> children = new ArrayList<>();

    public ItemGroup() {
        type = "";
    }
}
