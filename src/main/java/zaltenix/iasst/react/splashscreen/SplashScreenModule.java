/*
 * Exposes the launch splash to JavaScript as the "SplashScreen" native module, with show and hide
 * acting on the current activity.
 */
package zaltenix.iasst.react.splashscreen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SplashScreenModule extends ReactContextBaseJavaModule {
    public SplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }



    @ReactMethod
    public void show() {
        // When no activity is attached, show does nothing.
        SplashScreen.show(getCurrentActivity());
    }

    @ReactMethod
    public void hide() {
        // With no current activity, hide falls back to the activity stored at show time.
        SplashScreen.hide(getCurrentActivity());
    }
}
