/*
 * Shows one or more images in a swipeable banner with an "n/total" page counter and an action
 * button. onViewReady loads the layout and creates the pager and views that showImages uses, so it
 * must run before any image is shown. The action button takes the id from the current image's URL
 * and hands it to the image controller.
 */
package zaltenix.iasst.t1.view.T1Module;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.billing.ImageListController;
import zaltenix.iasst.widget.ImageBannerView;
import zaltenix.iasst.widget.callback.DirectionListener;

public class T1PreviewView extends BaseActivity {
    List<String> urls;


    int currentIndex;
    TextView pageIndicator;
    View actionButton;


    ImageBannerView pager;

    ImageListController imageController;

    public T1PreviewView() {
        imageController = new ImageListController();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        setLayoutRes(R.layout.preview);

        getItems();
    }

    public void getItems() {
        LinearLayout viewControllerTransitionView = (LinearLayout) findViewById(R.id.previewViewContentView);
        // The counter and the action button are found by their view tags, not by ids.
        pageIndicator = (TextView) rootView.findViewWithTag("1000");
        actionButton = rootView.findViewWithTag("2000");

        pager = new ImageBannerView(AppContext.activity);
        viewControllerTransitionView.addView(pager);

        actionButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                String url = urls.get(currentIndex);
                // Takes the text after the first "&id="; for ".../img?x=1&id=42" it passes "42". A
                // URL without "&id=" is ignored.
                String[] dd = url.split("&id=");
                if (dd.length >= 2) {
                    String id = dd[1];
                    imageController.addImage(id);
                }
            }
        });
    }

    public void showImage(String url) {
        // A single image is shown as a one-item list starting at index 0.
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        showImages(urls, 0);
    }

    public void showImages(List<String> imageUrls, int index) {
        currentIndex = index;
        urls = imageUrls;

        pager.setImages(imageUrls);
        pager.setCurrentPage(index);
        pager.setDirectionListener(new DirectionListener() {
            @Override
            public void onDirectionChanged(int direction) {
                // Direction 2 steps back and direction 1 steps forward, each clamped to the list.
                // With 3 images at index 0, direction 1 moves to index 1 and the counter reads
                // "2/3".
                if (direction == 2 && currentIndex > 0) {
                    currentIndex--;
                } else if (direction == 1 && currentIndex < imageUrls.size() - 1) {
                    currentIndex++;
                }

                pageIndicator.setText(String.format("%d/%d", currentIndex + 1, imageUrls.size()));
            }
        });
        pager.setCancelListener(new TaskScheduler() {
            @Override
            public void onTick() {
                goBack();
            }
        });

        pageIndicator.setText(String.format("%d/%d", currentIndex + 1, imageUrls.size()));
    }

    public void showLoading2() {
        // Hides the action button, so the current image's id can't be sent.
        actionButton.setVisibility(View.GONE);
    }
}
