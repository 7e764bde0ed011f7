/*
 * Container that centres one ImageView filling its whole area. It also sets up Universal Image
 * Loader on the first construction. The loader is kept in a static field and shared by every
 * instance, so only the first instance's context configures it and later instances reuse it.
 */
package zaltenix.iasst.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

@SuppressLint("DefaultLocale")
public class ZaltenixImageView extends LinearLayout {
    /**
     * Filled and initialised by the first instance created; stays non-null after that.
     */
    public static ImageLoader imageLoader = null;
    protected ImageView imageView;
    public boolean autoScale = false;
    String imageUrl="";
    ImageView.ScaleType scaleType=null;

    public ZaltenixImageView(Context context) {
        super(context);
        initView(context);
    }

    public ZaltenixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        this.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);

        // Configuration: three loader threads below normal priority, one cached size per image, a
        // weakly referenced memory cache capped at 2 MB (2,097,152 bytes), and LIFO queueing so
        // the most recently requested images load first.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(2 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(
                            DisplayImageOptions.createSimple())
                    .imageDownloader(
                            new BaseImageDownloader(context, 5 * 1000,
                                    30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                    .writeDebugLogs()
                    .build();
            // Initialize ImageLoader with configuration.
            imageLoader.init(config);
        }


    }

    

}
