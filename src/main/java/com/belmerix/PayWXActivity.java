/*
 * Pay screen fixed to the weixin string as its title and payment way.
 */
package com.belmerix;

/**
 * 微信支付
 */
public class PayWXActivity extends PayActivity {
	public PayWXActivity() {
		super(R.string.weixin);
	}
}
