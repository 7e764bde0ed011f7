/*
 * Supplies React Native with a single T1Module built on the React context and no view managers;
 * each call to createNativeModules returns a new list.
 */
package zaltenix.iasst.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native module "T1" with React Native.
 */
public class T1Package implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new T1Module(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty because the package adds a module only and no native UI components.
        return Collections.emptyList();
    }
}
