// Stand-in for the CC component bus (com.billy.cc): registers the app's components and routes calls to them.
package com.billy.cc.core.component;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CC {
    private static final String TAG = "CC";
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();
    private static boolean verboseLog;
    private static Application application;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context != null ? builder.context : application;
        params = builder.params;
    }

    public static void enableVerboseLog(boolean enable) {
        verboseLog = enable;
    }

    public static void enableDebug(boolean enable) {
        Log.i(TAG, "debug " + enable);
    }

    public static void enableRemoteCC(boolean enable) {
        // This stub only logs the flag; the library then also routes calls to components in other
        // processes.
        Log.i(TAG, "remote calls " + enable + "; only this process is served");
    }

    /**
     * Registers the components that the app lists in META-INF/services.
     */
    public static void init(Application app) {
        application = app;
        for (IComponent component : ServiceLoader.load(IComponent.class, app.getClassLoader())) {
            COMPONENTS.put(component.getName(), component);
        }
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public Context getContext() {
        return context;
    }

    public String getActionName() {
        return actionName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public CCResult call() {
        IComponent component = COMPONENTS.get(componentName);
        CCResult result = component == null ? null : component.onCall(this);
        if (verboseLog) {
            Log.d(TAG, componentName + "." + actionName + " -> " + (result != null && result.isSuccess()));
        }
        // A missing component and an action that returns null both end here as the same plain
        // failed result, while the library tells these cases apart by error code.
        return result != null ? result : CCResult.error();
    }

    public void callAsync() {
        ASYNC.execute(this::call);
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = new HashMap<>(params);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
