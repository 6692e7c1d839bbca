/*
 * Stand-in for the Alipay and WeChat Pay payment services, which are billing services that can't be
 * had here. It takes no money and answers unpaid; only a test's own call to setPaidForTest makes it
 * answer paid.
 */
package com.belmerix.pay;

public class PayService {
	private static boolean paid = false;

	/** Asks the payment service to pay the order; true when it was paid. */
	public static boolean pay(String way, String outTradeNo, double totalFee, String body) {
		return paid;
	}

	public static void setPaidForTest(boolean value) {
		paid = value;
	}
}
