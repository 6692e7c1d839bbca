/*
 * Pay screen fixed to the alipay string as its title and payment way.
 */
package com.belmerix;

/**
 * 支付宝支付
 */
public class PayAliActivity extends PayActivity {
	public PayAliActivity() {
		super(R.string.alipay);
	}
}
