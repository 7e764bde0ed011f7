// Stand-in for React Native's HeadlessJsTaskConfig: which JavaScript task a headless service runs.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.ReadableMap;

public class HeadlessJsTaskConfig {
    private final String taskKey;
    private final ReadableMap data;
    private final long timeout;

    /** allowedInForeground matters only to the JavaScript task runner, which does not run here. */
    public HeadlessJsTaskConfig(String taskKey, ReadableMap data, long timeout, boolean allowedInForeground) {
        this.taskKey = taskKey;
        this.data = data;
        this.timeout = timeout;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public ReadableMap getData() {
        return data;
    }

    public long getTimeout() {
        return timeout;
    }
}
