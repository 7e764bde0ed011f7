/*
 * Manages the detail-row lists of one form. addCell creates one EntryListAdapter per
 * ItemRestriction through the presenter factory, has the host build its list view, and keeps the
 * adapter in cells. applyResult reloads every cell from a loaded form model, while collectValues
 * and collectChanges write each cell's rows into request JSON under that cell's field name. A cell
 * is only ready once addCell has set its listView and then called init.
 */
package zaltenix.iasst.t1.b.k.entry;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardDisplayView;

public class EntryGroup
{
    protected BaseFormPresenter entryFactory;
    protected FormModel model;
    protected T1CollapsibleListView host;
    /**
     * One adapter per detail field, in the order addCell was called; resetAll empties the adapters
     * but keeps this list.
     */
    public List<EntryListAdapter> cells = new ArrayList<>();

    public EntryGroup(BaseFormPresenter entryFactory, FormModel model, T1CollapsibleListView host)
    {
        this.entryFactory = entryFactory;
        this.model = model;
        this.host = host;
    }

    public void addCell(final ItemRestriction restriction, LinearLayout layout, final T1CollapsibleListView host)
    {
        // Toggling is off when deletion is forbidden or the host is a display or wizard display
        // view; for example, forbidDelete false on a T1DisplayView still gives false.
        boolean canToggle = !restriction.forbidDelete;
        if (host instanceof T1DisplayView || host instanceof T1WizardDisplayView)
            canToggle = false;

        final EntryListAdapter cell = this.entryFactory.createEntryList(restriction.name, canToggle, restriction.forbidChange);
        cells.add(cell);
        // With forbidAdd the host gets a null callback; otherwise the callback opens a new, empty
        // EntryPresenter whose confirmed row lands in this cell.
        if (restriction.forbidAdd)
        {
            cell.listView = host.createEntryView(restriction, layout, null);
        } else
        {
            cell.listView = host.createEntryView(restriction, layout, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The new row's layout comes from restriction.source, and loadView gets no
                        // follow-up task.
                        new EntryPresenter(restriction.name, cell, model, restriction.source).loadView(null);
                    } catch (JSONException ex)
                    {
                        // A JSON failure while building the presenter only shows an error on the
                        // host, and no entry screen opens.
                        host.showError(null);
                    }
                }
            });
        }
        // init needs listView, because it wires that view's buttons and list, so it must come
        // after the assignment above.
        cell.init();
    }

    public void applyResult(BaseFormModel model) throws JSONException
    {
        for (EntryListAdapter cell : cells)
        {
            cell.clear();
            // Clearing first keeps a repeated load of the same result from duplicating rows.
            cell.loadEntries(model.fieldLists.get(cell.fieldName));
        }
    }

    public JSONObject collectValues(JSONObject json) throws JSONException
    {
        for (EntryListAdapter cell : this.cells)
        {
            // Each field becomes {"value": {uuid: row, ...}}; a later cell with the same fieldName
            // replaces an earlier one, because JSONObject.put overwrites.
            JSONObject entryValues = cell.toJson();
            JSONObject value = new JSONObject(); // 加多一层value
            value.put("value", entryValues);
            json.put(cell.fieldName, value);
        }
        return json;
    }

    public JSONObject collectChanges(JSONObject json) throws JSONException
    {
        for (EntryListAdapter cell : this.cells)
        {
            // This goes through collectChangedJson, which also stashes deleted rows so the next
            // toJson call sends them once more.
            JSONObject entryValues = cell.collectChangedJson();
            JSONObject value = new JSONObject(); // 加多一层value
            value.put("value", entryValues);
            json.put(cell.fieldName, value);
        }
        return json;
    }

    public void resetAll()
    {
        // Rows and their views are emptied, but the cells themselves stay registered.
        for (EntryListAdapter cell : this.cells)
            cell.clear();
    }
}
