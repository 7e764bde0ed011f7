/*
 * Opens an app group as a full-screen overlay on the index. showFolder resets its state, inflates
 * the folder layout into the given RelativeLayout, spreads the group's apps over pages of nine
 * cells and shows them in a fresh ViewPager. addAppCell writes into the page at pageIndex and the
 * slot given by itemCount, so it relies on showFolder having set those counters first. Tapping the
 * overlay itself runs closeFolder, which fades the overlay out and then detaches it. Tapping a
 * cell launches that app through AppGridView.
 */
package zaltenix.iasst.t1.view.Index;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.App.T1AppModel;

public class AppFolder {
	View folderView;
	/**
	 * Replaced by a new pager on each showFolder call.
	 */
	ViewPager folderPager = new ViewPager(AppContext.activity);
	List<View> pages = new ArrayList<View>();
	/**
	 * itemCount is the slot within the current page (0 to 8) and pageIndex is the page being
	 * filled. Both are reset for each folder.
	 */
	int itemCount = 0;
	int pageIndex = 0;

	public void showFolder(View index, T1AppModel item){
		folderPager = new ViewPager(AppContext.activity);
		itemCount = 0;
		pageIndex = 0;
		pages.clear();
		final View view = AppContext.inflateView(R.layout.view_index_app_folder);
		TextView nameLabel = (TextView)view.findViewById(R.id.view_index_app_folder_label);
		nameLabel.setText(item.title);
		folderView = view;
		((RelativeLayout)index).addView(view);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				closeFolder();
			}
		});

		View page = newPage();
		pages.add(page);

		for(final T1AppModel appModel : item.items){
			// a page holds nine cells
			if(itemCount == 9){
				itemCount = 0;
				pageIndex++;
				View newPage = newPage();
				pages.add(newPage);
			}
			addAppCell(appModel);
			itemCount++;
		}
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = pages.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		folderPager.setAdapter(pagerAdapter);
		folderPager.setCurrentItem(0);

		((RelativeLayout)view.findViewById(R.id.view_index_app_folder_view)).addView(folderPager);

	}
	public void closeFolder(){
		AnimationSet set = new AnimationSet(true);

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(300);
		set.addAnimation(alphaAnim);

		folderView.startAnimation(set);

		// Waits the same 300 ms as the fade, so the overlay is removed once it has turned
		// transparent.
		AppHelper.runDelayed(new TaskScheduler(){
			@Override
			public void onTick(){
				((RelativeLayout)folderView.getParent()).removeView(folderView);
			}
		}, 300);
	}

	public View addAppCell(final T1AppModel appModel){
		final View cellView = AppContext.inflateView(R.layout.cell_index_app);
		// the cell slots of a page are tagged from 1011 upward
		RelativeLayout cellViewRow = (RelativeLayout)pages.get(pageIndex).findViewWithTag(String.valueOf(itemCount+1010+1));
		cellViewRow.addView(cellView);
		cellView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageView imageView = ((ImageView)cellView.findViewById(R.id.cell_index_app_image));
		if(appModel.imageUrl != null)
			ImageUtil.displayCachedImage(imageView, appModel.imageUrl);
		TextView nameLabel = (TextView)cellView.findViewById(R.id.cell_index_app_text);
		nameLabel.setText(appModel.title);
		cellView.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				AppGridView.launchApp(appModel);
			}
		});

		return cellView;
	}

	public View newPage() {
		View page = AppContext.inflateView(R.layout.cell_index_page);
		return page;
	}
}
