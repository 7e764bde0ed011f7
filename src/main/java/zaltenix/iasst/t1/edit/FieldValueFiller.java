/*
 * Refills entry lists on a form from a response model, limited to fields that appear on one wizard
 * page. It first collects qualifying field names from the page, then walks the inherited cells and
 * loads entries only into cells whose field was collected.
 */
package zaltenix.iasst.t1.edit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.b.k.entry.EntryGroup;
import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.FieldPart;
import zaltenix.iasst.t1.model.i.wizard.Part;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class FieldValueFiller extends EntryGroup {
    public FieldValueFiller(BaseFormPresenter parent, FormModel formData, T1CollapsibleListView actionList) {
        super(parent, formData, actionList);
    }

    /**
     * Only the page's first item is read, so item.items must hold at least one entry. A FieldPart
     * counts only if the inherited this.model header has a detail with its bandingName, but the
     * entries come from the model parameter's fieldLists. Cells for other fields keep their
     * current entries.
     */
    public void applyFieldValues(BaseFormModel model, WizardPage item) throws JSONException {
        List<String> fields = new ArrayList<String>();
        for (Part part : item.items.get(0).parts) {
            if (part instanceof FieldPart) {
                String fieldName = ((FieldPart) part).bandingName;
                if (this.model.header.findDetail(fieldName) != null) {
                    fields.add(fieldName);
                }
            }
        }
        for (EntryListAdapter cell : cells) {
            if (fields.contains(cell.fieldName)) {
                cell.loadEntries(model.fieldLists.get(cell.fieldName));
            }
        }
    }
}
