/*
 * A table part of a wizard page that records the row count, the column widths and one cell per
 * entry of the "cells" object, with that cell's row and column index. toModel packs this into a
 * ColumnConfig and reuses several of its fields to carry the table layout.
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.ColumnConfig;
import zaltenix.iasst.t1.model.approval2.FormField;

public class TablePart extends Part {
    public boolean hideTitle = false;
    public List<Integer> colWidths = new ArrayList<>();
    public List<Part> cells = new ArrayList<>();
    public List<Integer> rowIndexes = new ArrayList<>();
    public List<Integer> colIndexes = new ArrayList<>();
    public int rowCount;
    public TablePart(JSONObject obj) throws JSONException {
        super(obj);
        hideTitle = obj.getBoolean("hideTitle");
        JSONArray rows = obj.getJSONArray("rows");
        // Only the number of rows is kept; the row objects themselves are not read.
        rowCount = rows.length();
        JSONArray cols = obj.getJSONArray("cols");
        for(int i = 0;i<cols.length();i++)
        {
            colWidths.add(cols.getJSONObject(i).getInt("width"));
        }
        JSONObject celjs = obj.getJSONObject("cells");

        // keys have the form "row<r>col<c>"
        for (Iterator<?> iter = celjs.keys(); iter.hasNext();) {
            // Keys come in whatever order the JSON object yields them, so cells, rowIndexes and
            // colIndexes line up only by shared position and are not sorted.
            String key = iter.next().toString();
            // For example, "row2col10" splits on "col" into "row2" and "10", giving row 2 and
            // column 10. A key without "col" throws ArrayIndexOutOfBoundsException, and a
            // non-numeric part throws NumberFormatException.
            String[] args = key.split("col");
            rowIndexes.add(Integer.parseInt(args[0].replace("row","")));
            colIndexes.add(Integer.parseInt(args[1]));
            JSONObject jcell = celjs.getJSONObject(key);
            // Only "Label" cells become plain parts; every other type is read as a field part and
            // so needs a "banding" object.
            if(jcell.getString("partType").equals("Label"))
                cells.add(new Part(jcell));
            else
                cells.add(new FieldPart(jcell));
        }
    }

    /**
     * Converts the table into a ColumnConfig whose children follow the cell order. A bound cell
     * adds the wizard field found by its binding id, so a cell whose binding matches no field adds
     * a null child. A label cell adds a new FormField of type "Label" carrying the cell title.
     */
    public ColumnConfig toModel(Wizard wizard)
    {
        ColumnConfig columnConfig = new ColumnConfig();
        for(Part part:cells)
        {
            if(part instanceof FieldPart) {
                columnConfig.children.add(wizard.findField(((FieldPart) part).bandingId));
            }
            else
            {
                FormField field = new FormField();
                field.type = "Label";
                field.title = part.title;
                columnConfig.children.add(field);
            }
        }
        // These fields carry table layout under other names: readOnly2 holds hideTitle, sortOrder
        // the row count, hiddenColumns the column widths, editableColumns the row indexes and
        // requiredColumns the column indexes. Any reader of this config has to decode them the
        // same way.
        columnConfig.readOnly2 = hideTitle;
        columnConfig.sortOrder = rowCount; //用来保存行数
        columnConfig.hiddenColumns = colWidths;
        columnConfig.editableColumns = rowIndexes;
        columnConfig.requiredColumns = colIndexes;
        return  columnConfig;
    }
}
