package com.umeng.socialize.bean;

/** Stand-in for Umeng's sign-in and share service (not served here): only what the project calls. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
