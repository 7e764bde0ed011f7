/*
 * Single-choice list built on ChoiceCell: one row per field option, with selectedIndex tracking
 * the checked row and -1 meaning none. A tap moves the check, copies the option's value and text
 * into the model and notifies the listener; setModel restores the check from a stored value, and
 * validate refuses an empty choice.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;

public class SingleChoiceCell extends ChoiceCell<TextValue> {

    int  selectedIndex = -1;

    public View createView(FormField field) {
        View result = super.createView(field);

        if (field.items != null) {

            // One adapter row and one unchecked flag per option, so indexes match field.items.
            for (OptionItem item : field.items) {
                this.listAdapter.addItem(this);
                this.checkedStates.add(false);
            }
        }
        this.listAdapter.refresh();
        this.listAdapter.fitHeight();

        return result;
    }

    protected String getHeadText() {
        return this.field.title + StringResources.getString(R.string.field_singlechoose);
    }


    void onItemSelected(int index) {



        // Unchecks the previous row unless the same row is tapped again: with row 2 checked,
        // tapping row 0 sets flag 2 false, flag 0 true and selectedIndex 0.
        if (selectedIndex != -1)
        {
            if (selectedIndex != index) {
                checkedStates.set(selectedIndex, false);
            }
        }
        checkedStates.set(index, true);
        selectedIndex = index;
        listAdapter.refresh();

        OptionItem item = field.items.get(index);
        this.model.value = item.value;
        this.model.text = item.text;

        if (listener != null) listener.onTick();
    }

    @Override
    String getItemText(int index) {
        return field.items.get(index).text;
    }

    public void setModel(TextValue model) {
        super.setModel(model);

        if (model.value != null && !model.value.isEmpty()) {

            if (field.items != null) {

                int index = 0;

                // Checks the first option whose value equals the stored value; with no match
                // selectedIndex keeps its current value.
                for (OptionItem item : field.items) {
                    if (model.value.equals(item.value)) {
                        checkedStates.set(index, true);
                        selectedIndex = index;
                        listAdapter.refresh();
                        break;
                    }
                    index++;
                }
            }
        }
    }

    public String validate() {
        if (this.selectedIndex == -1) return StringResources.getString(R.string.field_plzchoose) + this.field.title;
        return super.validate();
    }

}
