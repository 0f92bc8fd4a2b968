// Stand-in for Baidu location's BDLocationListener (com.baidu.location, not served): receives located fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** 周边兴趣点：本设备不报告，有的监听器不实现它 */
	default void onReceivePoi(BDLocation location) {
	}
}
