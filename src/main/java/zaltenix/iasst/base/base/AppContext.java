/*
 * Holds process-wide static state: the current activity and context, flags, screen size, and a
 * shared Universal Image Loader with two display-option sets. init fills this state and must be
 * called before the image loader, LocalDataStore or the version helpers are used.
 * fetchDeviceNumber chains LocalDataStore, PermissionManager and the nested DeviceId to produce a
 * device number, which it caches under the DeviceNumber key.
 */
package zaltenix.iasst.base.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class AppContext {

    /**
     * Set by init; PermissionManager uses it to start permission requests, and ToastUtil uses it
     * to post toasts to the UI thread.
     */
    public static Activity activity;
    public static Context context;
    public static int initFlag;    //1.已经初始化
    public static ImageLoader imageLoader;
    public static boolean appReady =false;
    public static boolean serviceReady =false;
    public static boolean debugEnabled=false;
    public static boolean release = false;
    public static boolean logEnabled = false;
    public static boolean isTestUser = false;
    public static boolean testMode = false;
    public static boolean isPad = false;
    public static List<Activity> activities = new ArrayList<>();

    /**
     * Options used by ImageUtil.displayImage. Images are decoded at a power-of-two sample size
     * with EXIF orientation applied, and the nopic drawable is shown on failure. Memory and disk
     * caching are not turned on.
     */
    public static DisplayImageOptions displayImageOptions =
            new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.nopic)
                    .resetViewBeforeLoading(false)//设置图片加载前是否清空
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    public static DisplayImageOptions cachedImageOptions =
            new DisplayImageOptions.Builder()
                    .cacheInMemory(true)//设置加载过的图片缓存在内存中
                    .cacheOnDisk(true)//设置加载过的图片缓存在手机SD卡
                    .showImageOnFail(R.drawable.nopic)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .resetViewBeforeLoading(false)//设置图片加载前是否清空
                    .bitmapConfig(Bitmap.Config.RGB_565)//RGB_565每个像素使用2字节，比ARGB_8888节省一半内存
                    .considerExifParams(true).build();

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Stores the activity and context, configures the shared ImageLoader, records the screen size,
     * and hands the context to LocalDataStore. Anything that reads these fields depends on this
     * having run first.
     */
    public static void init(Activity activity, Context context) {

        AppContext.activity = activity;
        AppContext.context = context;
        initFlag = 1;

        imageLoader = ImageLoader.getInstance();
        // Uses a weak-reference memory cache capped at 2 MB, which keeps only one size of each
        // image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppContext.context)
                .threadPoolSize(10)//设置线程池的大小为10
                .threadPriority(Thread.MIN_PRIORITY)//线程优先级，不建议过高的优先级，否则会影响UI的操作
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())//使用弱引用的内存缓存
                .memoryCacheSize(2 * 1024 * 1024)//设置内存缓存的大小
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置任务队列的顺序，默认就是QueueProcessingType.FIFO，LIFO：按加载的顺序倒序
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(AppContext.context, 5 * 1000, 30 * 1000))//连接超时5秒，读取超时30秒
                .build();

        imageLoader.init(config);

        WindowManager wm = (WindowManager) AppContext.context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        // Pixel size of the default display. It is set only here, at the time init runs.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        LocalDataStore.setContext(context);
    }

    /**
     * Delivers the device number through callback, which may happen synchronously. A non-empty
     * cached DeviceNumber is returned at once. Otherwise READ_PHONE_STATE is requested. When it is
     * granted, the telephony device ID is cached and returned. When that ID is empty, or the
     * permission is denied, a DeviceId UUID is used instead, which its constructor also caches.
     * fallback runs only when that UUID is null.
     */
    public static void fetchDeviceNumber(final Callback2<String> callback,final TaskScheduler fallback )
    {
        String deviceNumber = LocalDataStore.get("DeviceNumber");
        if(deviceNumber != null && !deviceNumber.isEmpty()) {
            if(callback != null) callback.onResult(deviceNumber);
        } else {
            PermissionManager.requestPermission(Manifest.permission.READ_PHONE_STATE, PermissionManager.PHONE_STATE_REQUEST_CODE, new TaskScheduler() {
                @Override
                public void onTick() {
                    // getDeviceId needs READ_PHONE_STATE, which is why it is called only inside
                    // the grant callback.
                    String deviceNumber = ((TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if(deviceNumber == null || deviceNumber.isEmpty()) {
                        DeviceId deviceId = new DeviceId(AppContext.context);
                        if(deviceId.uuid == null) {
                            if(fallback != null) fallback.onTick();
                        } else {
                            if(callback != null) callback.onResult(deviceId.uuid.toString());
                        }
                    } else {
                        LocalDataStore.put("DeviceNumber", deviceNumber);
                        if(callback != null) callback.onResult(deviceNumber);
                    }
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    DeviceId deviceId = new DeviceId(AppContext.context);
                    if(deviceId.uuid == null) {
                        if(fallback != null) fallback.onTick();
                    } else {
                        if(callback != null) callback.onResult(deviceId.uuid.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns -1 if the package manager cannot find this package.
     */
    public static int getVersionCode(){
        int versionCode =-1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to an empty name if the package manager cannot find this package.
     */
    public static String getVersionName(){
        String versionName ="";
        try {
            versionName =context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Inflates with no parent, so the root element's layout parameters are not applied.
     */
    public static View inflateView(int resId) {
        return View.inflate(AppContext.context, resId, null);
    }


    /**
     * Finishes and clears only this class's own activities list, not the activities registered
     * with ActivityStack.
     */
    public static void finishAllActivities(){
        for(Activity activity : activities){
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Device unique ID
     */
    public static class DeviceId {
        /**
         * Builds a UUID from the Android ID, or from the telephony device ID when the Android ID
         * is null or equals the listed constant, or a random one when that is null too; the result is written
         * to LocalDataStore as "DeviceNumber".
         */
        protected UUID uuid;

        /**
         * Derives the UUID while holding a class-wide lock. nameUUIDFromBytes hashes the UTF-8
         * bytes, so the same Android or device ID always yields the same UUID, while the random
         * fallback changes on every construction. The string form is then stored in
         * LocalDataStore, so AppContext.init must already have set its context.
         */
        public DeviceId(Context context) {
            if (uuid == null) {
                synchronized (DeviceId.class) {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    try {
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        } else {
                            final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                            uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                        }
                    } catch (UnsupportedEncodingException ex) {
                        // Every Java platform must support UTF-8, so the checked exception is only
                        // rethrown as an unchecked one.
                        throw new RuntimeException(ex);
                    }
                    if(uuid.toString().equals("")){
                        LocalDataStore.put("DeviceNumber", "");
                    }else{
                        LocalDataStore.put("DeviceNumber", uuid.toString());
                    }
                }
            }
        }
    }
}
