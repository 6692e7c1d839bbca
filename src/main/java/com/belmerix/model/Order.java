/*
 * Plain holder for one reward order, filled field by field; the tests see it posted to morder/add
 * with the user, order name, price, payment way and status.
 */
package com.belmerix.model;

import java.util.Date;

/**
 * 打赏订单，由RewardActivity生成并提交到服务器
 */
public class Order {
	private String orderNum;	//订单号
	private String userName;	//用户名
	private String orderName;	//订单名称
	private String payWay;		//支付方式
	/**
	 * Boxed, so an order whose price was never set holds null rather than 0.
	 */
	private Double price;		//金额
	private Date beginDate;		//下单时间
	/**
	 * A plain int, so it is 0 until set, which is the value the tests see posted for a new order.
	 */
	private int status;			//订单状态

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
