// Stand-in for Ping++'s PingppLog (com.pingplusplus.android, not served): its debug-log flag.
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG;
}
