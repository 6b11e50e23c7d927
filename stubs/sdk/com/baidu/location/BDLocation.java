package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): one report of a
 * LocationClient.
 */
public class BDLocation {
	private final String addrStr;

	BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	/**
	 * @return the address of the device's last known location, null when there is none
	 */
	public String getAddrStr() {
		return addrStr;
	}
}
