// Plain stand-in for the Baidu location SDK's listener (MainActivity, MainFragment).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
