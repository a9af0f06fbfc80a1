// Stand-in for Baidu location's BDAbstractLocationListener (device location SDK, not served).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
