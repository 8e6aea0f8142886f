package com.facebook.react.bridge;

/** Stand-in for React Native (host, not served here): only what the project calls. */
public interface NativeModule {
    String getName();
}
