/*
 * Renders a grouped field as a table, binding each child cell from a GroupFactory to the column
 * configuration at the same index.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.t1.field.factory.ComponentHolder;
import zaltenix.iasst.t1.field.factory.GroupFactory;
import zaltenix.iasst.t1.model.approval2.ColumnConfig;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.widget.T1TableLayout;

public class CompositeCell extends CellView<TextValue>
{
    GroupFactory items;
    public CompositeCell(GroupFactory columns)
    {
        this.items = columns;
    }

    @Override
    public View createView(FormField m)
    {
        this.field = m;
        // The field must be a ColumnConfig, and cc.children, editableColumns and requiredColumns
        // need at least as many entries as the factory has children, matched by index.
        ColumnConfig cc = (ColumnConfig)m;
        T1TableLayout layout = new T1TableLayout(AppContext.context,cc.sortOrder,cc.hiddenColumns);
        for(int i=0;i<this.items.children.size();i++)
        {
            ComponentHolder holder = this.items.children.get(i);

            View view = holder.bindView(cc.children.get(i));

            holder.view.hideTopSeparator();
            if(cc.readOnly2)
                holder.view.hideTitleView();
            layout.addViewToCell(view,cc.editableColumns.get(i),cc.requiredColumns.get(i));
        }
        return layout;
    }

        /**
         * Empty because createView here never calls the base version, so topSeparator and
         * titleView stay null.
         */
        @Override
        public void hideTopSeparator()
        {

        }

        @Override
        public void hideTitleView()
        {

        }
}
