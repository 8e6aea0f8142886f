package com.iflytek.cloud;

/** Stand-in for XunFei's speech SDK (speech service, not served here). */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onResult(RecognizerResult result, boolean isLast);
}
