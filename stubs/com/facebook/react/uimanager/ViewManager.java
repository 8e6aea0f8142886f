package com.facebook.react.uimanager;

/** Stand-in for React Native (host, not served here): only what the project calls. */
public abstract class ViewManager {
}
