/*
 * Builds the home page list with one HomeCellHolder per data source. addOrUpdateItem replaces the
 * record of a source that is already shown, matched by identity. Otherwise it inserts a new cell
 * at the position its record's getCount gives. Tapping a cell refreshes that cell's source.
 */
package zaltenix.iasst.t1.view.Index;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.presenter.home.HomeCellHolder;
import zaltenix.iasst.t1.ui.BaseConsumerView;

/**
 * The home page: one card per data source, ordered by its record's index (getCount); a tap opens
 * the source's list.
 */
public class IndexView extends BaseConsumerView {
	public View headerView = buildView(R.layout.view_listview, 0);
	LoadMoreListAdapter adapter = new LoadMoreListAdapter();

	public IndexView() {
		setTitle(StringResources.getString(R.string.index_home));
		hideBackButton();
		showContent();
		adapter.attach((ListView) rootView.findViewWithTag("2200"));
		// The position maps straight into adapter.items, so every cell in the adapter must be a
		// HomeCellHolder.
		adapter.setItemClickListener(new Callback2<Integer>() {
			@Override
			public void onResult(@NonNull Integer position) {
				((HomeCellHolder) adapter.items.get(position)).item.refresh();
			}
		});
	}

	public void addOrUpdateItem(Record model, DataSource item) {
		int index = 0;
		for (ViewRenderer cell : adapter.items) {
			HomeCellHolder holder = (HomeCellHolder) cell;
			// Sources are matched by reference, not equals, and an update keeps the cell where it
			// already is.
			if (holder.item == item) {
				holder.model = model;
				refreshList();
				return;
			}
			// This counts every cell whose count is less than or equal to the new one. With counts
			// 1, 3, 5 and a new count of 3, index becomes 2, so the new cell lands between 3 and
			// 5, after the equal count.
			if (holder.model.getCount() <= model.getCount())
				index++;
		}
		adapter.insertItem(new HomeCellHolder(model, item), index);
		refreshList();
	}

	public void refreshList() {
		adapter.refresh();
	}
}
