// Stand-in for the location SDK's BDLocationListener: told of each fix the client reports.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
