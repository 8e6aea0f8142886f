package com.baidu.location;

/** Stand-in for Baidu's location SDK (device and service, not served here). */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
