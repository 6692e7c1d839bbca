package com.belmerix.application;

import android.app.Application;

import com.belmerix.model.User;

/**
 * Process-wide holder for the logged-in session, reached by casting getApplication(). Values live
 * only in memory. Logout sets username and user back to null, and a null username means nobody is
 * logged in.
 */
public class UserDate extends Application {
	
	private String username;	//用户名
	private User user;
	private int verifiNum;      //验证码
	private String out_trade_no; //订单号


	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the user
	 */
	public User getLoginUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the verifiNum
	 */
	public int getVerifiNum() {
		return verifiNum;
	}

	/**
	 * @param verifiNum the verifiNum to set
	 */
	public void setVerifiNum(int verifiNum) {
		this.verifiNum = verifiNum;
	}

	/**
	 * @return the out_trade_no
	 */
	public String getOut_trade_no() {
		return out_trade_no;
	}

	/**
	 * @param out_trade_no the out_trade_no to set
	 */
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}



}
