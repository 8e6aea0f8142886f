package com.facebook.react.bridge;

/** Stand-in for React Native (host, not served here): only what the project calls. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
