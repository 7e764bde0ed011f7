/*
 * Base cell for fields whose content is a vertical set of rows: it inflates a shared layout with a
 * title, separator, content area and action button, which subclasses fill.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public abstract class MultiRowCell<M extends TextValue> extends CellView<M> {
	public View buttonView;

	@Override
	public View createView(FormField f) {
		field = f;
		
		View view = AppContext.inflateView(R.layout.cell_t1_create_multirows);
		topSeparator = view.findViewById(R.id.createMultiRowsTopSeparator);
		contentView = (LinearLayout) view.findViewById(R.id.createMultiRowsContentView);
		titleView = view.findViewById(R.id.createMultiRowsTitleView);
		if(f.hideTitle){
			hideTitleView();
		}
		titleText =(TextView) view.findViewById(R.id.createMultiRowsHeadText);
		buttonView = view.findViewById(R.id.createMultiRowsButtonView);
		// The action button starts hidden; subclasses show it when they need it.
		buttonView.setVisibility(View.GONE);
		titleText.setText(f.title);
		// Read-only fields that are still enabled get a grey title.
		if(f.readOnly && isEnabled()) {
			titleText.setTextColor(Color.parseColor("#727272"));
		}
		return view;
	}
}
