// Stand-in for the Baidu map v2 SDK's GeoPoint (not served): a map point, used by the app as a type only.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
}
