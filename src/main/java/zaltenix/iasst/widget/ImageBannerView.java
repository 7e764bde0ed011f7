/*
 * A full-size ViewPager whose pages show images from the list set by setImages, built one page per
 * url by its adapter. The page listener compares each newly selected position with currentPage. It
 * reports 1 for a move forward and 2 for a move back, then stores the new position. setCurrentPage
 * moves without reporting a direction, and a tap on any page runs the cancel listener if one is
 * set.
 */
package zaltenix.iasst.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.widget.callback.DirectionListener;

/**
 * A swipeable pager of images loaded from urls. Each page turn tells the direction listener
 * whether it went to the next or the previous image; a tap on an image calls the cancel listener.
 */
public class ImageBannerView extends ViewPager {
    /**
     * setImages replaces the whole list; the adapter reads it on every count and page build.
     */
    List<String> images = new ArrayList<>();
    DirectionListener directionListener;
    TaskScheduler cancelListener;
    /**
     * The last known position, used only to work out the direction of the next change.
     */
    int currentPage;

    public ImageBannerView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new page view is built for each position and shows the url at that index.
                ZaltenixImageView page = new ZaltenixImageView(getContext());
                ImageUtil.displayImage(page.imageView, images.get(position));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null) cancelListener.onTick();
                    }
                });
                // The pager needs the page added to the container here; the returned object is its
                // key.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the page view itself, so removing it frees the page.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Matches by identity, since instantiateItem returns the view it added.
                return view == object;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, from page 2 to 3 reports 1, and from 3 to 1 reports 2. Selecting
                // the page already current reports nothing.
                if (directionListener != null && position != currentPage) {
                    directionListener.onDirectionChanged(position > currentPage ? 1 : 2);
                }
                currentPage = position;
            }
        });
    }

    public void setImages(List<String> images) {
        this.images = images;
        // The adapter must be notified, or the pager keeps the old count and pages.
        getAdapter().notifyDataSetChanged();
    }

    public void setCurrentPage(int page) {
        // currentPage is set first, so the selection callback from setCurrentItem sees no change
        // and reports no direction.
        currentPage = page;
        setCurrentItem(page, false);
    }

    public void setDirectionListener(DirectionListener directionListener) {
        this.directionListener = directionListener;
    }

    public void setCancelListener(TaskScheduler cancelListener) {
        this.cancelListener = cancelListener;
    }
}
