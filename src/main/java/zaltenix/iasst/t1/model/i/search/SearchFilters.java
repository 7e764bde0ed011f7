/*
 * Builds the choices for a search screen from a form template: the fields a user may filter on and
 * the comparison operators. The constructor keeps each entity field of the template header that is
 * visible, saved and has a non-null type other than File, RichText, Image or MutiImage. It then
 * fills the fixed operator list, where each operator pairs a key with a label from string
 * resources.
 */
package zaltenix.iasst.t1.model.i.search;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.net.T1Response;

/**
 * 搜索条件组
 */

public class SearchFilters extends BaseModel<T1Response>{
    public List<FormField> filterFields = new ArrayList<>();
    public List<OptionItem> operators = new ArrayList<>();
    public SearchFilters(FormModel template)
    {
        for(FormField field:template.header.entityFields)
        {
            // A field is skipped if its type is null, if it is hidden or if needSave is false. For
            // example, a visible saved "Text" field is kept, while a visible saved "Image" field
            // is not.
            if(!field.hidden&&field.needSave
                &&(field.type!=null&&!field.type.equals("File")&&!field.type.equals("RichText")&&!field.type.equals("Image")&&!field.type.equals("MutiImage")))
                filterFields.add(field);
        }
        initOperators();
    }

    /**
     * Adds eight operators in this fixed order. Each key, such as doubleEqual, is the same
     * operator name that WizardDataLoader.buildFilter writes into its filter.
     */
    private void initOperators()
    {
        operators.add(new OptionItem("contain", StringResources.getString(R.string.search_contain)));
        operators.add(new OptionItem("doubleEqual",StringResources.getString(R.string.search_doubleequal)));
        operators.add(new OptionItem("greaterThanEqual",StringResources.getString(R.string.search_greaterthanequal)));
        operators.add(new OptionItem("greaterThan",StringResources.getString(R.string.search_greaterthan)));
        operators.add(new OptionItem("lessThanEqual",StringResources.getString(R.string.search_lessthanequal)));
        operators.add(new OptionItem("lessThan",StringResources.getString(R.string.search_lessthan)));
        operators.add(new OptionItem("exclamationEqual",StringResources.getString(R.string.search_exclamationequal)));
        operators.add(new OptionItem("notcontain",StringResources.getString(R.string.search_notcontain)));
    }
}
