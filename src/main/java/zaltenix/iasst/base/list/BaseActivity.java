/*
 * Gives app screens a shared frame and lifecycle: a title bar with back, left, right and search
 * controls, a content area, and loading, error, no-result and no-network views over it. Screens
 * are opened with startView, which stores a callback under a random id passed in the intent. The
 * new activity's onCreate runs the subclass hook onViewReady, then hands itself to that callback
 * through dispatchCallback. The static AppContext.activities stack and AppContext.activity are
 * updated on create and finish, so the static helpers act on the top screen. Static resume and
 * stop callbacks fire when the app leaves and returns to the foreground, and request failures from
 * RequestListener switch the screen to its error view.
 */
package zaltenix.iasst.base.list;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import zaltenix.iasst.base.async.MainThreadTask;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.NoNetworkView;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.device.CameraHelper;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class BaseActivity extends zaltenix.iasst.base.base.BaseActivity implements RequestListener {
    /**
     * Pending open callbacks keyed by the id that startView puts in the intent; dispatchCallback
     * removes each entry once it has run it, so a callback fires at most once.
     */
    public static Map<String, Callback2<BaseActivity>> callbacks = new HashMap<>();
    /**
     * Shared by all instances and overwritten by each onCreate from the "viewclass" extra;
     * startView does not add that extra, so screens it opens log null here. It is read only in log
     * lines.
     */
    public static String viewClass;

    public RelativeLayout contentView;
    private View backButton;
    private View leftPadding;
    private View errorView;
    private View loadingView;
    public TextView titleLabel;
    private View noResultView;
    public View rightButton;
    public ImageView rightImage;
    public TextView rightText;
    private View leftButton;
    protected TextView leftText;
    public View titleView;
    public View titleLine;
    public View searchButton;
    public View noNetworkView;
    public RelativeLayout titleCenterView;
    private RelativeLayout headContainer;
    private RelativeLayout bottomContainer;
    /**
     * Cleared by onStop when the app has left the foreground, and set again by the next onResume
     * after resumeCallback runs; starting true keeps the first onResume from firing
     * resumeCallback.
     */
    public boolean resumed = true;
    /**
     * Filled by addListener; callListeners cancels each entry when this screen finishes.
     */
    private List<Cancelable> cancelables = new ArrayList<>();
    /**
     * Subclasses can clear this in onViewReady to skip the no-network banner and listener, since
     * onCreate reads it only after that hook.
     */
    public boolean checkNetwork = true;
    /**
     * Kept so onDestroy can remove the same listener instance from NetworkReceiver.
     */
    private Callback2<Integer> networkListener;
    /**
     * The inner layout after buildView, or the window's decor view after setContent or
     * setLayoutRes; SearchBar and setLeftText look views up under it.
     */
    public View rootView;

    public static void registerCallback(String id, Callback2<BaseActivity> callback){
        callbacks.put(id,callback);
    }

    /**
     * Runs and removes the callback for id; an id with no entry, including one already dispatched,
     * does nothing.
     */
    public static void dispatchCallback(String id, BaseActivity view){
        Callback2<BaseActivity> v = callbacks.get(id);
        if (v != null) {
            v.onResult(view);
            callbacks.remove(id);
        }
    }

    /**
     * Both factories return the detached view picked by inflateLayout, so the same id rules apply.
     */
    public static View createView(int layoutId, int id) {
        return inflateLayout(layoutId, id);
    }

    public static View createPlainView(int layoutId, int id) {
        return inflateLayout(layoutId, id);
    }

    /**
     * Finishes the top screen, if it is a BaseActivity, with no completion callback.
     */
    public static void showDefault(){
        finishTop(null);
    }

    public static void finishTop(final TaskScheduler callback) {
        if (AppContext.activity instanceof BaseActivity) {
            BaseActivity view = (BaseActivity) AppContext.activity;
            view.finishWithCallback(callback);
        }
    }

    /**
     * Static, so one pair serves every screen: stopCallback runs from onStop when the app is no
     * longer in the foreground, and resumeCallback runs from the next onResume of a screen that
     * saw that stop.
     */
    public static TaskScheduler resumeCallback;
    public static TaskScheduler stopCallback;

    /**
     * Opens viewClass from the current activity. The callback is stored under a fresh UUID carried
     * as the "callbackid" extra, and the new screen's onCreate passes itself to it after
     * onViewReady, so the callback sees the built views. The cast to V is unchecked, so V must
     * match viewClass or the callback's use of the result fails at runtime.
     */
    public static <V> void startView(final Callback2<V> callback, Class viewClass) {
        Log.i("js", "Showview " + viewClass.toString());
        Intent intent = new Intent(AppContext.activity, viewClass);
        String id = UUID.randomUUID().toString();
        intent.putExtra("callbackid", id);
        registerCallback(id, new Callback2<BaseActivity>() {
            @Override
            public void onResult(BaseActivity obj) {
                if (callback != null)
                    callback.onResult((V) obj);
            }
        });

        AppContext.activity.startActivity(intent);
    }

    /**
     * Builds the framed view without making it this activity's content; see buildView.
     */
    public View inflateView(int layoutId) {
        return buildView(layoutId, -1);
    }

    /**
     * Wraps the chosen layout in the base frame and returns the frame for the caller to place,
     * unlike setContent, which installs the frame as the window content. The field lookups follow
     * setContent, but here rootView is the inner view and leftButton and leftText are bound up
     * front.
     */
    public View buildView(int layoutId, int id) {
        View renderView = AppContext.inflateView(R.layout.view_base);
        View innerView = inflateLayout(layoutId, id);
        contentView = (RelativeLayout) renderView.findViewById(R.id.base_contentview);
        // MATCH_PARENT in both directions, so the inner layout fills the content area.
        innerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(innerView);

        titleView = renderView.findViewById(R.id.base_titleview);
        titleLine = renderView.findViewById(R.id.base_titleview_line);
        backButton = renderView.findViewById(R.id.base_backbutton);
        backButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                goBack();
            }
        });
        errorView = renderView.findViewById(R.id.base_errorview);
        loadingView = renderView.findViewById(R.id.base_loadingview);
        titleLabel = (TextView) renderView.findViewById(R.id.base_titlelabel);
        noResultView = renderView.findViewById(R.id.base_noresultview);
        rightButton = renderView.findViewById(R.id.base_rightbutton);
        rightImage = (ImageView) renderView.findViewById(R.id.base_rightimage);
        rightText = (TextView) renderView.findViewById(R.id.base_righttext);
        searchButton = renderView.findViewById(R.id.base_searchbutton);
        noNetworkView = renderView.findViewById(R.id.base_nonetworkview);
        titleCenterView = (RelativeLayout) renderView.findViewById(R.id.base_title_centerview);
        leftPadding = renderView.findViewById(R.id.base_bar_leftpadding);
        leftButton = renderView.findViewById(R.id.base_leftbutton);
        leftText = (TextView) renderView.findViewById(R.id.base_lefttext);
        // The head and bottom containers are found by view tag rather than by id; AddHeadView and
        // AddBottomView add into them.
        headContainer = (RelativeLayout) renderView.findViewWithTag("6602");
        bottomContainer = (RelativeLayout) renderView.findViewWithTag("6603");

        rootView = innerView;

        return renderView;
    }

    public void setDefaultContent(){
        setContent(-1,-1);
    }

    public void setContentView2(int layoutId){
        setContent(layoutId,-1);
    }

    /**
     * Installs the base frame as the window content and binds its views. A layoutId of zero or
     * below, as from setDefaultContent, leaves the content area empty for the subclass to fill.
     * Screens that want the no-network banner must call this or buildView from onViewReady,
     * because onCreate checks noNetworkView right after that hook.
     */
    public void setContent(int layoutId, int id) {
        setContentView(R.layout.view_base);
        contentView = (RelativeLayout) findViewById(R.id.base_contentview);
        if (layoutId > 0) {
            View innerView = inflateLayout(layoutId, id);
            innerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            contentView.addView(innerView);
        }

        titleView = findViewById(R.id.base_titleview);
        titleLine = findViewById(R.id.base_titleview_line);
        backButton = findViewById(R.id.base_backbutton);
        backButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                goBack();
            }
        });
        errorView = findViewById(R.id.base_errorview);
        loadingView = findViewById(R.id.base_loadingview);
        titleLabel = (TextView) findViewById(R.id.base_titlelabel);
        noResultView = findViewById(R.id.base_noresultview);
        rightButton = findViewById(R.id.base_rightbutton);
        rightImage = (ImageView) findViewById(R.id.base_rightimage);
        rightText = (TextView) findViewById(R.id.base_righttext);
        searchButton = findViewById(R.id.base_searchbutton);
        noNetworkView = findViewById(R.id.base_nonetworkview);
        titleCenterView = (RelativeLayout) findViewById(R.id.base_title_centerview);
        // leftButton and leftText are not bound here; setLeftText finds them on first use.
        leftPadding = findViewById(R.id.base_bar_leftpadding);

        // rootView becomes the decor view, so the tag lookups below search the whole window.
        rootView =  getWindow().getDecorView();
        headContainer = (RelativeLayout) rootView.findViewWithTag("6602");
        bottomContainer = (RelativeLayout)rootView.findViewWithTag("6603");
    }

    /**
     * Uses a layout without the base frame and binds none of the frame's views, so methods such as
     * setTitle or showLoading rely on an earlier setContent or buildView.
     */
    public void setLayoutRes(int layoutId ){
        setContentView(layoutId);
        rootView =  getWindow().getDecorView();
    }

    // id below 1000 is a child index of the layout root, above 1000 a view id inside it
    static View inflateLayout(int layoutId, int id){
        View view = AppContext.inflateView(layoutId);
        if (id != -1 && id < 1000){
            ViewGroup layout = (ViewGroup)view;
            view = layout.getChildAt(id);
            view.setVisibility(View.VISIBLE);
            layout.removeView(view);
        }
        if (id != -1 && id > 1000){
            view = view.findViewById(id);
            view.setVisibility(View.VISIBLE);
            ((ViewGroup) view.getParent()).removeView(view);
        }

        return view;
    }

    public void setTitle(String value) {
        titleLabel.setText(value);
    }

    /**
     * Shows the left padding view in place of the back button; setLeftText hides both again.
     */
    public void hideBackButton(){
        backButton.setVisibility(View.GONE);
        leftPadding.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the image and the button that holds it. callback is called on click with no null
     * check, so it has to be given.
     */
    public void setRightImage(int resId, final TaskScheduler callback) {
        setImageRes(rightImage, resId);
        rightImage.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                callback.onTick();
            }
        });
    }

    /**
     * A null event still shows the text but disables the button, so it ignores taps.
     */
    public void setRightText(String text, final TaskScheduler event) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        if (event != null) {
            rightButton.setEnabled(true);
            rightButton.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    event.onTick();
                }
            });
        } else {
            rightButton.setEnabled(false);
        }
    }

    /**
     * Replaces the back control: the back button and left padding are hidden and the left button
     * is shown. event is called on click with no null check.
     */
    public void setLeftText(String text, final TaskScheduler event) {
        backButton.setVisibility(View.GONE);
        leftPadding.setVisibility(View.GONE);
        if (leftButton == null)
            leftButton = rootView.findViewById(R.id.base_leftbutton);
        if (leftText == null)
            leftText = (TextView) rootView.findViewById(R.id.base_lefttext);
        leftText.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                event.onTick();
            }
        });

    }

    /**
     * Adds into the tagged head container that setContent or buildView bound.
     */
    public void AddHeadView(View view){
        headContainer.addView(view);
    }

    public void AddBottomView(View view){
        bottomContainer.addView(view);
    }

    /**
     * showLoading, showNoResult, showError and showContent each leave exactly one of the loading,
     * no-result, error and content views visible.
     */
    public void showLoading() {
        noResultView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    public void showNoResult(){
        noResultView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        contentView.setVisibility(View.GONE);
    }

    /**
     * The view changes run through a MainThreadTask. With a callback, tapping the error view
     * switches to the loading view and calls the callback as a retry; the content stays hidden
     * until the caller shows it again. With a null callback the tap does nothing and the error
     * view stays.
     */
    public void showError(final TaskScheduler callback) {
        new MainThreadTask() {
            @Override
            public void runCallback() {
                noResultView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        if(callback != null) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            errorView.setVisibility(View.GONE);
                            callback.onTick();
                        }
                    }
                });
                contentView.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Clears the title text and puts view in the centre slot; SearchBar shows this slot again on
     * close only if it has children.
     */
    public void SetTitleView(View view){
        titleLabel.setText("");
        titleCenterView.setVisibility(View.VISIBLE);
        titleCenterView.addView(view);
    }

    public void showContent(){
        noResultView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels every registered Cancelable and is called at the end of both finish paths. The list
     * is not emptied, so a later call cancels them again.
     */
    public void callListeners() {
        for (Cancelable c :cancelables)
            c.cancel();
    }

    /**
     * Hands this screen to the callback that startView stored; a launch without a "callbackid"
     * extra finds no entry, and nothing runs.
     */
    private void registerFromIntent(){
        Intent intent = getIntent();
        String id = intent.getStringExtra("callbackid");
        dispatchCallback(id, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        viewClass = intent.getStringExtra("viewclass");
        Log.i("js", "view onCreate " + viewClass);
        // The theme and FEATURE_NO_TITLE are set before super.onCreate because window features
        // must be requested before any content is set.
        setTheme(R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A null AppContext.context is taken to mean the app's state was lost, so the whole app is
        // relaunched instead of this screen being built.
        if (AppContext.context == null) {
            restartApplication();
        } else {
            // This screen becomes the top of the activity stack and the current activity and
            // context used by the static helpers.
            AppContext.activities.add(this);
            AppContext.activity = this;
            AppContext.context = this;

            overridePendingTransition(R.anim.left_in,R.anim.left_out);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // The order matters: onViewReady builds the views, then the opener's callback receives
            // the built screen, and only then can the no-network check use noNetworkView.
            onViewReady();
            registerFromIntent();
            if (checkNetwork && noNetworkView != null) {
                // Network type 0 is treated as no connection, both here and in the listener below.
                if (NetworkReceiver.currentNetworkType() == 0)
                    noNetworkView.setVisibility(View.VISIBLE);
                // The listener is removed in onDestroy.
                NetworkReceiver.addListener(networkListener = new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull final Integer value) {
                        // The banner update is posted with runOnUiThread, so it runs on the UI
                        // thread whatever thread reports the change.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (value.intValue() == 0)
                                    noNetworkView.setVisibility(View.VISIBLE);
                                else
                                    noNetworkView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                noNetworkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the banner opens NoNetworkView with no callback.
                        startView(null, NoNetworkView.class);
                    }
                });
            }
        }
    }

    /**
     * Hook for subclasses to build their views; it runs inside onCreate before the open callback
     * and the network check.
     */
    public void onViewReady(){

    }

    public void goBack() {
        finishWithCallback(null);
    }

    /**
     * Finishes this screen and pops it from the stack, makes the new top the current activity and
     * context, and tells that screen, if it is a BaseActivity, that this child closed. The
     * callback runs after that, and this screen's Cancelables are cancelled last. If the stack is
     * now empty, AppContext.activity and context still point at this screen.
     */
    public void finishWithCallback(final TaskScheduler callback){
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
        AppContext.activities.remove(this);
        if (AppContext.activities.size() > 0) {
            AppContext.activity = AppContext.activities.get(AppContext.activities.size() - 1);
            AppContext.context = AppContext.activity;
            if (AppContext.activity instanceof  BaseActivity){
                BaseActivity view = (BaseActivity) AppContext.activity;
                view.onChildClosed(this);
            }
        }
        if (callback != null)
            callback.onTick();
        this.callListeners();
    }

    /**
     * Does the same stack bookkeeping as finishWithCallback but with no closing transition, no
     * onChildClosed and no callback.
     */
    public void finishSilently() {
        finish();
        AppContext.activities.remove(this);
        if (AppContext.activities.size() > 0) {
            AppContext.activity = AppContext.activities.get(AppContext.activities.size() - 1);
            AppContext.context = AppContext.activity;
        }
        this.callListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key calls goBack; the event is still passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hook called on the new top screen when a screen above it closes through finishWithCallback.
     */
    public void onChildClosed(BaseActivity v){

    }

    @Override
    public void sendRequest(String requestUrl, ResponseData response, final TaskScheduler callback) {
        Log.i("Error", "view error " + requestUrl);
        if (response != null && response.tag.length() > 0)
            ToastUtil.showToast(response.tag);
        showError(callback);
    }

    @Override
    public void cancelRequest(String requestUrl, ResponseData data, TaskScheduler callback) {
        Log.i("Error", "view timeout " + requestUrl);
        ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork));
    }

    public void addListener(Cancelable cancelable) {
        cancelables.add(cancelable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("js", "view onRestart "  + viewClass);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("js", "view onDestroy "  + viewClass);
        NetworkReceiver.removeListener(networkListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("js", "view onPause "  + viewClass);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("js", "view onResume " + viewClass);
        // resumeCallback runs once per return from the background: onStop cleared resumed, and
        // setting it back here keeps later resumes from repeating it. All of this app's
        // notifications are then cleared.
        if (resumeCallback != null && !resumed) {
            resumeCallback.onTick();
            resumed = true;
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("js", "view onStart " + viewClass);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("js", "view onStop " + viewClass);
        // stopCallback runs only if the app has no foreground process when this screen stops.
        if (stopCallback != null && !isAppInForeground()) {
            stopCallback.onTick();
            resumed = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("js", "view onSaveInstanceState " + viewClass);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("js", "view onRestoreInstanceState " + viewClass);
        // Any restore of saved state relaunches the whole app rather than rebuilding this screen.
        restartApplication();
    }

    /**
     * Finishes every tracked activity and starts the package's launch activity with CLEAR_TOP and
     * CLEAR_TASK set.
     */
    private void restartApplication() {
        Log.i("js", "restartApplication");
        AppContext.finishAllActivities();
        Intent startActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startActivity);
    }

    /**
     * Looks for a running process whose name equals this package and whose importance is
     * foreground; a null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.processName.equals(packageName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;

            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; an empty result array, as when the request is
        // interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionManager.onPermissionGranted(requestCode);
        } else {
            PermissionManager.onPermissionDenied(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to CameraHelper, whatever its request code.
        CameraHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overridable point for how setRightImage applies the resource id to the image view.
     */
    protected void setImageRes(ImageView imageView, int resId){
        imageView.setImageResource(resId);
    }
}
