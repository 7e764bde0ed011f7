/*
 * Choice cell that lists one checkable row per child of an ItemGroup field and keeps each row in
 * step with the ListHolder sub cell at the same index.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.field.factory.ListHolder;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.ItemGroup;
import zaltenix.iasst.t1.model.value.TextValue;

public class MultiChooseCell extends ChoiceCell<TextValue> {
	ListHolder controller;

	public MultiChooseCell(ListHolder controller) {
		this.controller = controller;
	}

	@Override
	public View createView(FormField field) {
		View view = super.createView(field);
		int i = 0;
		// one unchecked row per sub field, each bound to its sub cell
		for(FormField subField : ((ItemGroup) field).children) {
			listAdapter.addItem(this);
			checkedStates.add(false);
			// controller.children must hold at least as many cells as the group has children, in
			// the same order.
			controller.children.get(i).bindView(subField);
			i++;
		}
		listAdapter.refresh();
		listAdapter.fitHeight();
		return view;
	}

	@Override
	protected String getHeadText() {
		return field.title + StringResources.getString(R.string.field_multichoose);
	}

	@Override
	void onItemSelected(int index) {
		// Toggling a row also sets a SwitchCell sub cell to the same state; other sub cell types
		// are left as they are.
		checkedStates.set(index, !checkedStates.get(index).booleanValue());
		listAdapter.refresh();
		CellView cell = controller.children.get(index).view;
		if(cell instanceof SwitchCell) {
			((SwitchCell) cell).setChecked(checkedStates.get(index));
		}
	}

	@Override
	String getItemText(int index) {
		return ((ItemGroup) field).children.get(index).title;
	}

	public void setItemValue(int index, TextValue value) {
		// Only the text Y checks the row; null or any other text unchecks it.
		if(value.text != null && value.text.equals("Y")) {
			checkedStates.set(index, true);
		} else {
			checkedStates.set(index, false);
		}
		listAdapter.refresh();
	}
}
