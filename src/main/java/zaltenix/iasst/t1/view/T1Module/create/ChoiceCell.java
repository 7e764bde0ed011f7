/*
 * Base for list-style choice cells: createView inflates its own select layout, binds a
 * LoadMoreListAdapter to the list, and the cell itself renders every row. Subclasses add one
 * adapter item and one entry in checkedStates per option, so a row's index addresses both its
 * checked flag and its text from getItemText. Taps reach onItemSelected only when the cell is
 * enabled; the subclass then updates checkedStates and refreshes the adapter to redraw the check
 * images.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public abstract class ChoiceCell<M extends TextValue> extends CellView<M>
        implements ViewRenderer {

    LoadMoreListAdapter listAdapter;
    /**
     * Checked flag per row, indexed like the adapter's rows; replaced with an empty list on each
     * createView.
     */
    List<Boolean> checkedStates;

    public View createView(FormField field) {


        // The base layout is not inflated, so field must be set here for subclasses.
        this.field = field;
        View result = AppContext.inflateView(R.layout.cell_t1_wizard_select);
        topSeparator = result.findViewById(R.id.wizardCheckTopSeparator);
        ((TextView) result.findViewById(R.id.wizardCheckCellTitle)).setText(getHeadText());
        ListView list = (ListView) result.findViewById(R.id.wizardCheckCellListView);
        listAdapter = new LoadMoreListAdapter();
        listAdapter.attach(list);
        checkedStates = new ArrayList<>();


        // A disabled cell gets a disabled list and no click listener, so onItemSelected never runs
        // for it.
        if (!this.isEnabled()) {
            list.setEnabled(false);
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(position);
                }
            }
            );
        }

        return result;
    }


    protected String getHeadText() {
        return "";
    }


    @Override
    public View getItemView() {
        View result = AppContext.inflateView(R.layout.cell_t1_wizard_selectitem);
        return result;
    }

    @Override
    public void bindItem(View itemView, ItemPosition position) {



            ImageView checkView = (ImageView) itemView.findViewById(R.id.wizardCheckItemChooseImage);
            TextView textView = (TextView) itemView.findViewById(R.id.wizardCheckItemTextView);
            // Throws if the adapter holds more rows than checkedStates has flags, so both must
            // grow together.
            boolean isSelected = checkedStates.get(position.index);
            String file = isSelected ? "v4_t1_bluechecked" : "v4_t1i_unchecked";
            ImageUtil.setImageByName(checkView, file);
            textView.setText(getItemText(position.index));

    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    @Override
    public int getViewType() {
        return checkedStates.size();
    }

    @Override
    public void hideTitleView() {

    }

    /**
     * Receives the tapped row index, which also indexes checkedStates and the option text.
     */
    abstract void onItemSelected(int index);

    abstract String getItemText(int index);

}
