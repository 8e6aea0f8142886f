package com.facebook.react.bridge;

import android.content.Context;

/** Stand-in for React Native (host, not served here): only what the project calls. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
