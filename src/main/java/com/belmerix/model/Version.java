/*
 * Read-only pair of a version name and a download address.
 */
package com.belmerix.model;

/**
 * 服务器上的最新版本：版本号name（数字）和安装包地址address
 */
public class Version {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
