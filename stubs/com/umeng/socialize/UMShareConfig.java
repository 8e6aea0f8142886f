package com.umeng.socialize;

/** Stand-in for Umeng's sign-in and share service (not served here): only what the project calls. */
public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
