/*
 * Grid of white cells on a grey background, with a fixed row count and column widths given as
 * percentages. Weights are clamped to a total of 100 before any row is built, and every row reuses
 * the same weights. The 1-pixel grey padding on the table, plus the top padding on each later row,
 * shows as border lines. Callers place content with addViewToCell after construction.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

public class T1TableLayout extends TableLayout {

    Context context;
    int rowCount;
    /**
     * Normalised percentages, one entry per column; their sum never exceeds 100.
     */
    List<Integer> columnWeights;

    public T1TableLayout(Context context, int rowCount, List<Integer> columnWidth) {
        super(context);
        this.context = context;
        this.rowCount = rowCount;
        this.columnWeights = this.computeColumnWeights(columnWidth);
        this.buildRows();
    }

    /**
     * Each weight is capped at the budget still left from 100. For example, [70, 50, 20] becomes
     * [70, 30, 0], and the third column is collapsed because its weight reached zero. A weight
     * that is zero on input is collapsed too.
     */
    private List<Integer> computeColumnWeights(List<Integer> originalWeights) {
        List<Integer> normedWeights = new ArrayList<Integer>();
        int budget = 100;
        for (int i = 0; i < originalWeights.size(); i++) {
            int w = originalWeights.get(i);
            if (w > budget) {
                w = budget;
            }
            if (w == 0) {
                this.setColumnCollapsed(i, true);
            }
            budget -= w;
            normedWeights.add(w);
        }
        return normedWeights;
    }

    private void buildRows() {
        this.setBackgroundColor(Color.parseColor("#b2b2b2"));
        this.setPadding(1, 1, 1, 1);
        for (int r = 0; r < this.rowCount; r++) {
            TableRow row = this.createRow(r);
            this.addView(row);
        }
    }

    private TableRow createRow(int i) {
        TableRow r = new TableRow(context);
        r.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Rows after the first get a grey background and a 1-pixel top padding, which draws the
        // separator above them.
        if (i > 0) {
            r.setBackgroundColor(Color.parseColor("#b2b2b2"));
            r.setPadding(0, 1, 0, 0);
        }
        for (int c = 0; c < this.columnWeights.size(); c++) {
            LinearLayout v = this.createCell(c);
            r.addView(v);
        }
        return r;
    }

    private LinearLayout createCell(int columnIndex) {
        // With width 0 the cell takes its share by weight, so a percentage of 50 becomes a weight
        // of 0.5.
        TableRow.LayoutParams p = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, (float) (this.columnWeights.get(columnIndex) / 100.0));
        LinearLayout cell = new LinearLayout(context);
        cell.setLayoutParams(p);
        cell.setBackgroundColor(Color.WHITE);

        return cell;
    }

    /**
     * The row and column must lie inside the grid built at construction. The view fills the cell,
     * and views added later to the same cell are placed next to earlier ones.
     */
    public void addViewToCell(View view, int row, int column) {
        TableRow r = (TableRow) this.getChildAt(row);
        LinearLayout cell = (LinearLayout) r.getChildAt(column);
        cell.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
