package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the settings of a
 * LocationClient.
 */
public class LocationClientOption {
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * @param scanSpan milliseconds between reports; 0 or less reports once
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
