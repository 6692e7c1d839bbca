/*
 * Base pay screen for one order: a subclass supplies the payment way's string resource, which is
 * both the title and the name sent to PayService. On create it reads the order number, amount and
 * description from the launching intent, asks the service once, and shows the order followed by
 * the paid or unpaid line. Back, by key or by title button, always reopens MainActivity and closes
 * this screen.
 */
package com.belmerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmerix.pay.PayService;
import com.belmerix.view.TitleView;

/**
 * 支付界面：按RewardActivity传来的订单（out_trade_no、total_fee、body）请求支付服务付款，
 * 并告诉用户结果；返回时回到MainActivity
 */
public abstract class PayActivity extends Activity {
	private final int way;// 支付方式的文字

	protected PayActivity(int way) {
		this.way = way;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(way);
		mTitle.setLeftButton(R.string.back, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				onBackPressed();
			}
		});
		Intent in = getIntent();
		String outTradeNo = in.getStringExtra("out_trade_no");
		// A missing amount reads as 0.
		double totalFee = in.getDoubleExtra("total_fee", 0);
		String body = in.getStringExtra("body");
		boolean paid = PayService.pay(getString(way), outTradeNo, totalFee, body);
		((TextView) findViewById(R.id.text_tv)).setText(getString(R.string.pay_order, outTradeNo, body, totalFee)
				+ "\n" + getString(paid ? R.string.pay_paid : R.string.pay_unpaid));
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
