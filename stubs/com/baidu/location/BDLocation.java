/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, not served), written from the app's calls:
 * the result LocationClient reports; address and city are null when no position or address was found.
 */
package com.baidu.location;

public class BDLocation {
    String addrStr, city;

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
