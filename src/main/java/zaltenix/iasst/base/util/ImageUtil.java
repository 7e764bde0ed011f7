/*
 * Loads a URL into an ImageView through AppContext's shared ImageLoader. The cached variant keeps
 * images in memory and on disk; the plain variant does not enable caching.
 */
package zaltenix.iasst.base.util;

import android.widget.ImageView;

import zaltenix.iasst.base.base.AppContext;

public class ImageUtil {
    public static void displayCachedImage(ImageView imageView,String url){
        AppContext.imageLoader.displayImage(url,imageView, AppContext.cachedImageOptions);
    }

    public static void displayImage(ImageView imageView,String url){
        AppContext.imageLoader.displayImage(url,imageView, AppContext.displayImageOptions);
    }
}
