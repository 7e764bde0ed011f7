/*
 * Main index screen with three tabs (home, app grid and me), shown as pages of a ViewPager that
 * ignores swipes and is driven by the bottom RadioGroup. onViewReady sets the layout first. Then
 * initPages builds the tab views, the ad banner and the badge, and bindNetworkState ties the
 * no-network banner and token checks to network and activity events. The order of pages must match
 * the order of the radio buttons, because both listeners map indices 0 to 2 onto them. Pressing
 * back exits the whole process.
 */
package zaltenix.iasst.t1.view.Index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.base.list.BadgeView;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.ui.BaseConsumerView;

public class T1IndexView extends BaseConsumerView implements RadioGroup.OnCheckedChangeListener {
	protected RadioGroup radioGroup;
	protected RadioButton homeButton, appButton, meButton;
	protected ViewPager viewPager;
	public IndexView homeView;
	public AppGridView appView;
	public MeView meView;
	public AdBanner adBanner;
	BadgeView homeBadge;
	protected List<View> pages = new ArrayList<View>();

	@Override public void onViewReady(){
		setLayoutRes(R.layout.view_index);

		initPages();
		bindNetworkState();
	}
	/**
	 * Must run after initPages, since it uses homeView. Stopping the activity marks the token
	 * invalid, and resuming checks it again.
	 */
	public void bindNetworkState() {
		BaseActivity.stopCallback = new TaskScheduler() {
			@Override public void onTick() {
				IndexController.instance.tokenValid = false;
			}
		};
		BaseActivity.resumeCallback = new TaskScheduler() {
			@Override public void onTick() {
				IndexController.instance.checkToken();
			}
		};
		final int networkType = NetworkReceiver.currentNetworkType();
		// A network type of 0 counts as no connection here, matching the listener below, where any
		// positive type counts as connected.
		if (networkType == 0) {
			homeView.noNetworkView.setVisibility(View.VISIBLE);
		}
		homeView.noNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startView(null, T1IndexNoNetworkView.class);
			}
		});
		NetworkReceiver.addListener(new Callback2<Integer>() {
			@Override public void onResult(@NonNull final Integer networkType) {
				// The change is posted to the UI thread before any view is touched. Regaining a
				// network hides the banner and re-checks the token.
				runOnUiThread(new Runnable() {

					@Override public void run() {
						if (networkType > 0) {
							homeView.noNetworkView.setVisibility(View.GONE);
							IndexController.instance.checkToken();
						} else {
							homeView.noNetworkView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	/**
	 * Hook for subclasses to supply their own MeView.
	 */
	protected MeView createMeView () {
		return new MeView();
	}

	protected void initPages() {
		homeView = new IndexView();
		appView = new AppGridView();
		meView = createMeView();
		// Needs rootView, so setLayoutRes in onViewReady must run first.
		adBanner = new AdBanner(rootView);
		RelativeLayout contentViewPager = (RelativeLayout) findViewById(R.id.index_content_viewpager);

		// Swipes are off by default, so pages change only through setCurrentItem, called from the
		// radio group.
		viewPager = new NoScrollViewPager(this);
		contentViewPager.addView(viewPager);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Index 0 is home, 1 is apps and 2 is me, the same indices that onCheckedChanged sets.
		pages.add(homeView.headerView);
		pages.add(appView.view);
		pages.add(meView.view);

		radioGroup = (RadioGroup)findViewById(R.id.index_bottom_radiogroup);
		homeButton = (RadioButton)findViewById(R.id.index_bottom_radiogroup_home);
		appButton = (RadioButton)findViewById(R.id.index_bottom_radiogroup_app);
		meButton = (RadioButton)findViewById(R.id.index_bottom_radiogroup_me);
		homeBadge = new BadgeView(this, rootView.findViewById(R.id.view_index_homebadge));
		radioGroup.setOnCheckedChangeListener(this);

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override public Object instantiateItem(ViewGroup container, int position) {
				View v = pages.get(position);
				container.addView(v);
				return v;
			}

			@Override public int getCount() {
				return pages.size();
			}

			@Override public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}

			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
		};

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Assumes the RadioGroup's children are the three buttons in page order.
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int state, float p1, int p2) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

	}

	/**
	 * An n of 0 hides the home badge. Any other value is shown as text, so 12 appears as "12".
	 */
	public void setBadgeCount(int page, int n) {
		if (n == 0) {
			homeBadge.hide();
		} else {
			homeBadge.setBadgePosition(2);
			homeBadge.setText(n + "");
			homeBadge.setTextSize(10);
			homeBadge.show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId) {
		// An unknown id falls through to page 0, the home tab.
		int current = 0;
		if (checkedId == homeButton.getId()) {
			current = 0;
		} else if (checkedId == appButton.getId()) {
			current = 1;
		} else if (checkedId == meButton.getId()) {
			current = 2;
		}
		viewPager.setCurrentItem(current);
	}

	/**
	 * While noScroll is true (the default), this ViewPager reports touch and intercept events as
	 * unhandled, so dragging never changes the page.
	 */
	public class NoScrollViewPager extends ViewPager {
		private boolean noScroll = true;
		public NoScrollViewPager(Context context) {
			super(context);
		}
		public void setNoScroll(boolean noScroll) {
			this.noScroll = noScroll;
		}
		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(x, y);
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0) {
			if (noScroll) {
				return false;
			} else {
				return super.onTouchEvent(arg0);
			}
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0) {
			if (noScroll) {
				return false;
			} else {
				return super.onInterceptTouchEvent(arg0);
			}
		}

		@Override
		public void setCurrentItem(int item, boolean smoothScroll) {
			super.setCurrentItem(item, smoothScroll);
		}

		@Override
		public void setCurrentItem(int item) {
			super.setCurrentItem(item);
		}
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back key event, not auto-repeats, finishes every activity and ends the
		// process. In that case the super call below is never reached.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppContext.finishAllActivities();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then finishes all activities and exits the
		// process.
		super.onBackPressed();
		AppContext.finishAllActivities();
		System.exit(0);
	}

}
