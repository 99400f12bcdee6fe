/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on a public registry:
 * the options of LocationClient. Written from the app's callers only.
 */
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {

	/** 定位模式 */
	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
