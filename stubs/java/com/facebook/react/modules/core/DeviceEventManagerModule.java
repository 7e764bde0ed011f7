// Stand-in for React Native's DeviceEventManagerModule: no JavaScript runs here, so events sent
// to JavaScript through RCTDeviceEventEmitter are recorded in order instead.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    /** The emitter a ReactContext hands out; events holds {eventName, data} per emit. */
    public static class EventRecorder implements RCTDeviceEventEmitter {
        public final List<Object[]> events = new ArrayList<>();

        @Override
        public void emit(String eventName, Object data) {
            events.add(new Object[]{eventName, data});
        }
    }
}
