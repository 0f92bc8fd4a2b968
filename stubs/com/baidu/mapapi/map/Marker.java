// Stand-in for the Baidu map SDK's Marker (not served): a marker on the map, used as a type only.
package com.baidu.mapapi.map;

public class Marker {
}
