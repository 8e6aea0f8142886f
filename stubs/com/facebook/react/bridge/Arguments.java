package com.facebook.react.bridge;

/** Stand-in for React Native (host, not served here): only what the project calls. */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
