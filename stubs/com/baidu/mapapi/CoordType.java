// Stand-in for the Baidu map SDK's com.baidu.mapapi.CoordType (no registry serves the Baidu map SDK):
// the coordinate system given to SDKInitializer.setCoordType.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
