/*
 * Base form cell that inflates a shared row layout with a title, a separator, an optional icon and
 * a content area that subclasses fill with their own widget. Subclasses call createView first and
 * then setModel. They report edits through the listener's onTick and return an error string from
 * validate, where null means the input is valid. The typed model M holds the field's value object.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class CellView<M extends TextValue> extends BaseConsumerView
{
	M model;
	public TaskScheduler listener;
	FormField field;
	public View topSeparator;
	public LinearLayout contentView;
	public View imageView;
	public View titleView;
	public TextView titleText;

	public CellView()
	{
	}

	public View createView(FormField m)
	{
		this.field = m;
		View view = AppContext.inflateView(R.layout.createviewfirsttabviewcell);
		this.topSeparator = view.findViewById(R.id.createViewFirstTabViewCellTopSeparator);
		this.contentView = (LinearLayout)view.findViewById(R.id.createViewFirstTabViewCellContentView);
		this.imageView = view.findViewById(R.id.createViewFirstTabViewCellImageMainView);
		this.titleView = view.findViewById(R.id.createViewFirstTabViewCellTitleView);
		if(m.hideTitle)
		{
			this.hideTitleView();
		}
		this.titleText =  (TextView)view.findViewById(R.id.createViewFirstTabViewCellTextView);
		this.titleText.setText(m.title);
		// A read-only field gets a grey title while isEnabled is true, which the base version
		// always returns; subclasses may override isEnabled.
		if(m.readOnly && isEnabled())
		{

				this.titleText.setTextColor(Color.parseColor("#727272"));
		}
		return view;
	}

	public void setListener(TaskScheduler listener)
	{
		this.listener = listener;
	}

	public void setModel(M model)
	{
		this.model = model;
	}

	public M getModel(){
		return model;
	}

	/**
	 * Null means no error; subclasses return a message when their input is missing.
	 */
	public String validate()
	{
		return null;
	}

	public void hideTopSeparator()
	{
		topSeparator.setVisibility(View.GONE);
	}

	public void hideTitleView(){
		titleView.setVisibility(View.GONE);
	}

	public Boolean isEnabled()
	{
		return true;
	}

	public void SetView(View view)
	{
		this.rootView = view;
	}

	public void removeFromParent()
	{
		// Does nothing when no root view was set or when it is already detached.
		if(rootView != null && rootView.getParent() != null)
		{
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
	}
}
