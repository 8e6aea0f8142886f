package com.iflytek.cloud;

/** Stand-in for XunFei's speech SDK (speech service, not served here): one result of the cloud. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
