/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location, not served), written from the
 * app's calls: receives each located position.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
