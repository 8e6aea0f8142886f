package com.umeng.socialize;

/** Stand-in for Umeng's sign-in and share service (not served here): only what the project calls. */
public class Config {
    public static boolean DEBUG = false;
}
