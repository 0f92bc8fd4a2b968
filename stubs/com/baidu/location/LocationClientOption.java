// Stand-in for Baidu location's LocationClientOption (not served): keeps the options set.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	private boolean openGps;
	private String coorType;
	private String addrType;
	private boolean ignoreKillProcess;
	private LocationMode locationMode;
	int scanSpan;

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
	/** 定位间隔（毫秒）；不小于 1000 时 start() 后按此间隔定位 */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public String getCoorType() { return coorType; }
	public void setAddrType(String addrType) { this.addrType = addrType; }
	public void setIgnoreKillProcess(boolean ignoreKillProcess) { this.ignoreKillProcess = ignoreKillProcess; }
	public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }
}
