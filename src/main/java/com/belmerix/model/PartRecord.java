/*
 * Car park booking record that the home tab builds and sends, and that the records list shows.
 */
package com.belmerix.model;

import java.util.Date;

/**
 * 停车记录：用户预约的停车场，字段名与服务器返回的JSON一致
 */
public class PartRecord {
	private String userName;	//用户名
	private String partName;	//停车场名称
	private String partAddress;	//停车场地址
	/**
	 * There is no setter, so a record built in the app with new keeps this null.
	 */
	private Date date;			//预约日期

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getPartAddress() {
		return partAddress;
	}

	public void setPartAddress(String partAddress) {
		this.partAddress = partAddress;
	}

	public Date getDate() {
		return date;
	}
}
