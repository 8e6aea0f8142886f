package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native (host, not served here): each call that the project makes on a
 * JavaScript module is kept in {@link #jsCalls} as the module's name, the method's name and its
 * arguments, where the host reads it.
 */
public class ReactContext extends ContextWrapper {
    public final List<List<Object>> jsCalls = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Records each call in jsCalls instead of sending it to a JavaScript bridge.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    jsCalls.add(Arrays.asList(type.getSimpleName(), method.getName(), Arrays.asList(args)));
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }
}
