/*
 * Parent holder shown as a MultiChooseCell that reflects its child holders' values. notifyChild
 * finds the child's position in children by identity and sets that item on the cell; an unknown
 * child changes nothing.
 */
package zaltenix.iasst.t1.field.factory;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.MultiChooseCell;

public class ListHolder extends ComponentHolder {
    public List<ComponentHolder> children=new ArrayList<>();
    @Override
    public CellView createView() {
        return newView();
    }

    public ListHolder(BaseFormPresenter controller) {
        super(controller);
    }

    public MultiChooseCell newView() {
        return new MultiChooseCell(this);
    }

    public void notifyChild(ComponentHolder c,TextValue status){
        int num=0;
        // Example: children [a, b, c] and c == b gives index 1.
        for(ComponentHolder holder:children){
            if(holder==c){
                ((MultiChooseCell)view).setItemValue(num,status);
                break;
            }
            num++;
        }
    }
}
