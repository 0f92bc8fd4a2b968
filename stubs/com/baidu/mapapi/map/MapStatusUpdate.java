// Stand-in for the Baidu map SDK's MapStatusUpdate (not served): a new status for the map.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
