// Stand-in for React Native's HeadlessJsTaskConfig: which JavaScript task a headless service runs.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.ReadableMap;

public class HeadlessJsTaskConfig {
    private final String taskKey;
    private final ReadableMap data;
    private final long timeout;
    private final boolean allowedInForeground;

    public HeadlessJsTaskConfig(String taskKey, ReadableMap data, long timeout, boolean allowedInForeground) {
        this.taskKey = taskKey;
        this.data = data;
        this.timeout = timeout;
        this.allowedInForeground = allowedInForeground;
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

    public boolean isAllowedInForeground() {
        return allowedInForeground;
    }
}
