// Stand-in for the CC component bus (com.billy.cc): the answer to a component call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final boolean success;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success) {
        this.success = success;
    }

    public static CCResult success() {
        return new CCResult(true);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.data.put(key, value);
        return result;
    }

    public static CCResult error() {
        return new CCResult(false);
    }

    public boolean isSuccess() {
        return success;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }
}
