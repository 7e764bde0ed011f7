/*
 * Form cell for a multi-select lookup: a MultiLookupController dialog lets the user check records,
 * and the chosen ones appear as rows in a ListView that this cell renders itself. labels, items
 * and the adapter's row list are parallel and must be changed together at the same index.
 * bindValues loads them from a NamedItemsValue, and buildModel writes them back with the labels
 * joined into the text.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.MultiLookupController;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.NamedItemsValue;
import zaltenix.iasst.t1.model.value.TextValue;

public class LookupListCell extends MultiRowCell implements ViewRenderer {
	ListView listView;
	LoadMoreListAdapter adapter;
	List<String> labels = new ArrayList<>();
	List<OptionItem> items = new ArrayList<>();
	/**
	 * Number of records checked in the open dialog; drives collapsing and expanding of the
	 * selector.
	 */
	int selectedCount = 0;
	MultiLookupController selector;
	/**
	 * Set in createView and used as each row's renderer, so createView must run before bindValues
	 * adds rows.
	 */
	LookupListCell self;
	BaseFormPresenter host;

	public LookupListCell(BaseFormPresenter host) {
		this.host = host;
	}

	@Override
	public View createView(final FormField field) {
		self = this;
		View view = super.createView(field);
		
		listView = new ListView(AppContext.context);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		contentView.addView(listView);
		
		adapter = new LoadMoreListAdapter();
		adapter.attach(listView);
		
		if(isEnabled()) {
			buttonView.setVisibility(View.VISIBLE);
			Callback2<Integer> afterSelect = new Callback2<Integer>() {
				@Override
				public void onResult(Integer index) {
                    // Toggles the tapped record and keeps selectedCount in step. The selector
                    // collapses when the count drops to 0 and expands whenever it reaches 1.
                    boolean oldValue = selector.getCheckedStates().get(index);
                    selector.getCheckedStates().set(index, !oldValue);
                    selector.resetSelection();
                    if(oldValue)
                    	--selectedCount;
                    else
                    	++selectedCount;
			        if(selectedCount == 0)
			        	selector.collapseAll();
			        else if(selectedCount == 1) {
			        	selector.expandAll();
					}
				}
			};
			// On confirm, each checked record's display sub-object is added unless a row with the
			// same text already exists, so titles stay unique; e.g. choosing A and B while A is
			// shown adds only B.
			TaskScheduler afterChoose = new TaskScheduler() {
				@Override
				public void onTick() {
					boolean someLoaded = false;
					for(int i=0; i<selector.getRecords().size(); ++i) {
						if(selector.getCheckedStates().get(i)) {
							OptionItem record = ((LookupItem2) selector.getRecords().get(i)).getSubObject(field.display);
							String title = record.text;
							boolean alreadyAdded = false;
							for(String h : labels) {
								if(h.equals(title)) {
									alreadyAdded = true;
									break;
								}
							}
							if(!alreadyAdded) {
								labels.add(title);
								items.add(record);
								adapter.addItem(self);
								someLoaded = true;
							}
						}
					}
					adapter.refresh();
					adapter.fitHeight();
					// The change listener fires only if at least one row was added.
					if(someLoaded && listener != null)
						listener.onTick();
				}
			};
			selector = new MultiLookupController(host, field, afterSelect, afterChoose);
			
			buttonView.setOnClickListener(new ClickThrottle() {
				@Override
				public void onThrottledClick() {
					// The counter is reset before the selector reloads for a new pick.
					selectedCount = 0;
					selector.refreshAndReload();
				}
			});
		}
		return view;
	}
	
	@Override
	public void setModel(TextValue b) {
		NamedItemsValue namedItemsValue = (NamedItemsValue)b;
		bindValues(namedItemsValue);
	}
	
	@Override
	public TextValue getModel() {
		return buildModel();
	}
	
	public void bindValues(NamedItemsValue b) {
		super.setModel(b);
		labels.clear();
		items.clear();
		adapter.clearItems();
		// Items that fail to parse are skipped one at a time; the rest still bind.
		if(b.items != null && b.items.length() > 0) {
			for(int i=0; i<b.items.length(); i++) {
				try {
					JSONObject item = b.items.getJSONObject(i);
					labels.add(item.getString("text"));
					items.add(new OptionItem(item));
					adapter.addItem(self);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		adapter.refresh();
		adapter.fitHeight();
	}
	
	public NamedItemsValue buildModel() {
		((NamedItemsValue)model).name = field.name;
		((NamedItemsValue)model).text = "";
		int j = 0;
		for(String tittle : labels) {
			if(j > 0)
				((NamedItemsValue)model).text += ",";
			((NamedItemsValue)model).text += tittle;
			++j;
		}
		((NamedItemsValue)model).items = new JSONArray();
		try {
			for(OptionItem item : items) {
				((NamedItemsValue)model).addItem(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (NamedItemsValue)super.getModel();
	}
	
	@Override
	public String validate() {
		// With no items chosen, the localized prompt followed by the field title is returned;
		// otherwise the base check decides.
		return items.isEmpty() ? StringResources.getString(R.string.field_plzchoose) + field.title : super.validate();
	}

	@Override
	public View getItemView() {
		return AppContext.inflateView(R.layout.cell_t1_create_multilookup);
	}

	@Override
	public void bindItem(final View view, final ItemPosition position) {
		((TextView)view.findViewById(R.id.createMultiLookupText)).setText(labels.get(position.index));
		if(!isEnabled())
			view.findViewById(R.id.createMultiLookupDeleteButtonView).setVisibility(View.GONE);
		else
			view.findViewById(R.id.createMultiLookupDeleteButtonView).setOnClickListener(new ClickThrottle() {
				@Override
				public void onThrottledClick() {
					// All three lists drop the same index, so rows, labels and records stay
					// aligned.
					items.remove(position.index);
					labels.remove(position.index);
					adapter.items.remove(position.index);
					adapter.refresh();
					adapter.fitHeight();
					if(listener != null) listener.onTick();
				}
			});
	}

	@Override
	public int getItemHeight(ItemPosition position) {
		return 0;
	}

	@Override
	public int getViewType() {
		return items.size();
	}
}
