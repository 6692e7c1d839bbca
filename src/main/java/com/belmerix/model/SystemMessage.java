/*
 * Read-only notice, with getters only; nothing here sets its fields.
 */
package com.belmerix.model;

import java.util.Date;

/**
 * 系统通知，字段名与服务器返回的JSON一致
 */
public class SystemMessage {
	private String sendName;	//发送人
	private Date sMDate;		//发送时间
	private String content;		//内容

	public String getSendName() {
		return sendName;
	}

	public Date getsMDate() {
		return sMDate;
	}

	public String getContent() {
		return content;
	}
}
