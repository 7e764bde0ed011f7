/*
 * Drives an ad banner. The phone delay is fetched once at construction. Each refresh reloads the
 * big ad, then shows its image only when the delay is positive and an image URL is available.
 */
package zaltenix.iasst.t1.index;

import zaltenix.iasst.t1.model.ad.AdModel;
import zaltenix.iasst.t1.view.Index.AdBanner;

public class IndexPresenter {
    AdModel model = new AdModel();
    AdBanner view;

    public IndexPresenter(AdBanner view) {
        this.view = view;
        model.fetchPhoneDelay();
    }

    public void refresh() {
        reset();
        if (model.phoneDelay > 0) {
            String imageUrl = model.getAdImage();
            if (imageUrl != null)
                view.showAd(model.phoneDelay, imageUrl);
        }
    }

    public void reset() {
        model.loadBigAd();
    }
}
