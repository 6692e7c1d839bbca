/*
 * Fetches a user's car park records or notices by posting a fixed json flag and the user name to
 * one of two endpoints under a common base, and returns the raw reply, or null when the request
 * fails.
 */
package com.belmerix.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 按用户名向服务器请求列表，返回服务器的JSON字符串（失败时为null）
 */
public class SendNet {
	private static final String URL = "http://203.0.113.1:8080/BelmeRix/partrecord/";

	// {"partrecord":[...]}
	public static String getRecordPartList(String name) {
		return getList(URL + "getPartRecordList", name);
	}

	// {"systemmessage":[...]}
	public static String getSysMessageList(String name) {
		return getList(URL + "getSysMessageList", name);
	}

	private static String getList(String url, String name) {
		List<NameValuePair> par = new ArrayList<NameValuePair>();
		par.add(new BasicNameValuePair("json", "json"));
		par.add(new BasicNameValuePair("username", name));
		return HttpConnectUtil.connect(url, par);
	}
}
