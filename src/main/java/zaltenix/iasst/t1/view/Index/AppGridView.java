/*
 * Lists apps in the index grid and routes taps on them. items2 is the backing list, which SyncList
 * rebuilds as the sign entry at index 0, then groups taken from the input, then plain apps. The
 * rebuilt list is handed to the base grid on the main thread. A tap on index 0 opens the sign
 * screen, a tap on an entry with sub-items opens the shared AppFolder overlay, and any other tap
 * goes to launchApp. When a T1Index observer is registered, both sign and launch requests go to it
 * instead of being handled locally.
 */
package zaltenix.iasst.t1.view.Index;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenix.api.IT1AppList;
import com.zaltenix.api.T1Index;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.async.MainThreadTask;
import zaltenix.iasst.base.list.GridListView;
import zaltenix.iasst.base.contract.Renderer;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.billing.ModuleLauncher;
import zaltenix.iasst.t1.items.SignController;
import zaltenix.iasst.t1.items.SignListController;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.presenter.report.ReportDetailPresenter;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.report.Report;
import zaltenix.iasst.t1.model.items.SignLocation;

public class AppGridView extends GridListView<T1AppModel> implements IT1AppList, Renderer {

	/**
	 * Static and shared, so one folder overlay state serves every grid. AppFolder cells call back
	 * into the static launchApp.
	 */
	public static AppFolder appFolder = new AppFolder();
	List<T1AppModel> items2 = new ArrayList<T1AppModel>();
	View view = createGridView();

	public AppGridView() {
		setTitle(StringResources.getString(R.string.index_app));
		hideBackButton();

		footerHelper.setup(gridView, R.layout.cell_index_app, -1, emptyView);
		footerHelper.setModel(this);
		footerHelper.setItemClickListener(new Callback2<Integer>() {
			@Override
			public void onResult(@NonNull Integer integer) {
				// Position 0 is the sign entry only because SyncList adds it first after clearing.
				T1AppModel itemModel = items2.get(integer);
				if (integer == 0) {
					openAppSystem(itemModel);
				} else {
					if(itemModel.items.size() > 0){
						// The folder is laid over the index screen's main view, which is taken
						// from the IndexController's current view. That view must be a
						// T1IndexView, or the cast fails.
						appFolder.showFolder(((T1IndexView) IndexController.instance.view).findViewById(R.id.view_index_mainview), itemModel);
					}else{
						launchApp(itemModel);
					}
				}

			}
		});

		setupGrid();
	}

	private void setupGrid() {
		gridView.setColumnWidth(DpUtil.dpToPx(70));
		gridView.setVerticalSpacing(DpUtil.dpToPx(5));
		gridView.setHorizontalSpacing(DpUtil.dpToPx(5));
	}

	public void addSignEntry() {

		List<T1AppModel> signItems = new ArrayList<T1AppModel>();
		T1AppModel signApp = new T1AppModel(StringResources.getString(R.string.index_app_sign));
		signItems.add(signApp);
		addItems(null, signItems);
	}


	/**
	 * Without an observer, the sign view is loaded first and only then are locations fetched. The
	 * first returned location becomes the controller's model; an empty list leaves the model as it
	 * was.
	 */
	void openAppSystem(T1AppModel itemModel) {
		if (T1Index.HasObserver()) {
			T1Index.GetObserver().SystemAppOnClick(itemModel);
		} else {
			final SignController controller = new SignController();
			controller.loadView(new TaskScheduler() {
				@Override public void onTick() {
					SignListController c = new SignListController(controller.view);
					c.loadItems(new Callback2<List<SignLocation>>(){
						@Override public void onResult(@NonNull List<SignLocation> locations) {
							if (locations.size() > 0) {

								controller.model = locations.get(0);
								((SignLocation) controller.model).httpHandler = controller.view;
							}
						}
					});
				}
			});
		}
	}

	public void addItems(String title2, List<T1AppModel> sub_items) {
		for(T1AppModel appModel : sub_items){
			items2.add(appModel);
		}

	}

	public void addItem(T1AppModel sub_item){
		items2.add(sub_item);
	}

	/**
	 * Static so that folder cells can use it too. Reports are built from the item's JSON data; if
	 * parsing fails, the error is printed and nothing opens. Other items open as a dialog when
	 * billType is "MenuDialog" and as a list otherwise.
	 */
	public static void launchApp(T1AppModel itemModel) {
		if (T1Index.HasObserver()) {
			T1Index.GetObserver().RunT1App(itemModel);
		} else {
			if (itemModel.isReport) {
				try {
					Report report = new Report(itemModel.data);
					new ReportDetailPresenter(report).loadView(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (itemModel.billType.equals("MenuDialog")) {
					ModuleLauncher.initAndDialog(itemModel.title, itemModel.name);
				} else {
					DialogHelper.runList(itemModel.title, itemModel.name);
				}
			}
		}
	}

	/**
	 * Clears both the local list and the base class's items, so neither keeps entries from the
	 * previous sync.
	 */
	public void clearItems() {
		items2.clear();
		items.clear();
	}
	@Override
	public void SyncList(final List<T1AppModel> allItems){
		// When called off the main thread, the call is re-posted to the main thread and this run
		// returns, so the rebuild always happens on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new MainThreadTask(){
				@Override
				public void runCallback(){
					SyncList(allItems);
				}
			}.execute();
			return;
		}
		Log.i("js", "SyncList " + allItems.size());
		clearItems();

		addSignEntry();

		List<T1AppModel> root = new ArrayList<T1AppModel>();
		for (final T1AppModel tableModel : allItems) {
			// Entries with one fixed title and hidden entries are skipped. Example: for [A plain,
			// G with sub-items g1 (which has its own items) and g2 (plain)], g1 is added first.
			// Then g2 causes G itself to be added, and A goes to root. The result is [sign, g1, G,
			// A].
			if (!tableModel.title.equals("消息中心") && tableModel.visible) {
				if(tableModel.items == null || tableModel.items.size() == 0){
					root.add(tableModel);
				}else {
					// nested groups are listed one by one; a group with a plain app is listed as a whole
					for(int i = 0; i < tableModel.items.size(); i++){
						if(tableModel.items.get(i).items == null || tableModel.items.get(i).items.size() == 0){
							addItem(tableModel);
							break;
						}else {
							addItem(tableModel.items.get(i));
						}
					}
				}
			}
		}
		if(root.size() > 0){
			addItems(null, root);
		}
		// The base list update is posted as a separate main-thread task rather than run inline.
		MainThreadTask task = new MainThreadTask(){
			@Override
			public void runCallback(){
				AppGridView.super.SyncList(items2);
			}
		};
		task.execute();
		Log.i("js", "SyncList end");

	}
	@Override
	public int getViewType() {
		// The grid's cell count.
		return items2.size();
	}

	@Override
	public void bindView(View convertView, ItemPosition position) {
		int itemIndex = position.index;
		String name = items2.get(itemIndex).title;
		TextView nameLabel = (TextView) convertView.findViewById(R.id.cell_index_app_text);
		nameLabel.setText(name);

		// An entry with sub-items gets the folder icon, and other entries get their cached remote
		// image. Index 0 is then overridden with the locate icon, so the sign entry always shows
		// it.
		if(items2.get(itemIndex).items.size() > 0){
			ImageView imageView = (ImageView) convertView.findViewById(R.id.cell_index_app_image);
			ImageUtil.displayImage(imageView, "drawable://" + R.drawable.v4_file_i);
		}else{
			String imageUrl = items2.get(itemIndex).imageUrl;
			ImageView imageView = (ImageView) convertView.findViewById(R.id.cell_index_app_image);
			ImageUtil.displayCachedImage(imageView, imageUrl);
		}


		if (itemIndex == 0) {
			ImageView imageView = (ImageView) convertView.findViewById(R.id.cell_index_app_image);
			ImageUtil.displayImage(imageView, "drawable://" + R.drawable.v4_locate_app);
		}
	}



}
