/*
 * Drives the reward flow: from the settings title's right button to RewardActivity, choosing an
 * amount and a way, posting the order and opening the matching pay screen. It also covers refusing
 * a zero or unreadable amount or a missing way, a failed post, and both back paths. The last test
 * starts the pay screens directly and flips PayService's test flag to see both the paid and unpaid
 * answers.
 */
package com.belmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmerix.application.UserDate;
import com.belmerix.pay.PayService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RewardTest extends AppTest {

	/** Opens the reward screen from the settings title, as a user does. */
	private static RewardActivity openReward() {
		MainActivity a = startApp();
		MainActivity.mFragments[3].getView().findViewById(R.id.title_right_bt).performClick();
		// The settings button finishes MainActivity as it starts the reward screen, and that
		// intent is then used to build a RewardActivity.
		assertTrue(a.isFinishing());
		return Robolectric.buildActivity(RewardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Picks the amount (typing typed when it is 其他) and the way (0 for none), then taps reward. */
	private static void reward(RewardActivity r, String amount, String typed, int way) {
		RadioGroup rg = (RadioGroup) r.findViewById(R.id.reword_rg);
		for (int i = 0; i < rg.getChildCount(); i++) {
			RadioButton b = (RadioButton) rg.getChildAt(i);
			// Radio buttons are matched by their shown label, such as 10元 or 其他.
			if (b.getText().toString().equals(amount))
				b.performClick();
		}
		((EditText) r.findViewById(R.id.reward_other_et)).setText(typed);
		if (way != 0)
			r.findViewById(way).performClick();
		r.findViewById(R.id.reward_bt).performClick();
	}

	private static Intent started(Activity a, Class<?> expected) throws Exception {
		// The pay screen starts only after the order post has been answered, so this polls for the
		// started intent.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void rewardPostsTheOrderThenOpensItsPayment() throws Exception {
		serve();
		login("alice");
		RewardActivity r = openReward();
		reward(r, "10元", "", R.id.alipay_rb);
		Intent pay = started(r, PayAliActivity.class);
		Map<String, String> order = server.posted.get("morder/add").get(0);
		// The price is posted as the double's text, so 10 becomes 10.0, and a new order has status
		// 0.
		assertEquals("alice|打赏|10.0|支付宝支付|0", order.get("userName") + "|" + order.get("orderName") + "|"
				+ order.get("price") + "|" + order.get("payWay") + "|" + order.get("status"));
		// The order number that is posted, passed to the pay screen and stored on the application
		// must be one value.
		assertEquals(order.get("orderNum"), pay.getStringExtra("out_trade_no"));
		assertEquals(order.get("orderNum"), ((UserDate) r.getApplication()).getOut_trade_no());
		assertEquals(10.0, pay.getDoubleExtra("total_fee", 0), 0);
		assertEquals("打赏", pay.getStringExtra("body"));
	}

	@Test
	public void typedAmountIsShownAndPaidByWeChat() throws Exception {
		serve();
		RewardActivity r = openReward();
		reward(r, "其他", "12.5", R.id.weixin_rb);
		assertEquals(View.VISIBLE, r.findViewById(R.id.other_ll).getVisibility());
		assertEquals(12.5, started(r, PayWXActivity.class).getDoubleExtra("total_fee", 0), 0);
		// The typed 12.5 is posted as the same text.
		assertEquals("12.5", server.posted.get("morder/add").get(0).get("price"));
	}

	@Test
	public void refusesNoAmountOrNoWayAndSaysWhenTheOrderFails() throws Exception {
		RewardActivity r = openReward();
		// Zero and a lone dot both fail the amount check, and each tap leaves both the alert and
		// the toast.
		reward(r, "其他", "0", R.id.alipay_rb);
		assertEquals("请输入金额大于0元！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("请选择支付方式或者支付付金额", ShadowToast.getTextOfLatestToast());
		reward(r, "其他", ".", R.id.alipay_rb);
		assertEquals("请输入金额大于0元！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A fresh screen, so the earlier amount choice does not carry over.
		r = openReward();
		reward(r, "5元", "", 0);
		assertEquals("请选择支付方式或者支付付金额", ShadowToast.getTextOfLatestToast());
		// No server runs in this test, so the order post fails: the screen toasts, finishes, and
		// starts no pay screen.
		r.findViewById(R.id.weixin_rb).performClick();
		r.findViewById(R.id.reward_bt).performClick();
		await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(r.isFinishing());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void backKeyAndBackButtonReturnToMain() throws Exception {
		RewardActivity r = openReward();
		// The key goes through onKeyDown, which exercises the activity's own back-key handling.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(r, MainActivity.class);
		r = openReward();
		r.findViewById(R.id.title_left_bt).performClick();
		started(r, MainActivity.class);
		assertTrue(r.isFinishing());
	}

	@Test
	public void payScreensTellTheUserThePaymentServiceAnswer() throws Exception {
		Intent order = new Intent().putExtra("out_trade_no", "2026121500001").putExtra("total_fee", (Double) 10.0)
				.putExtra("body", "打赏");
		Activity wx = Robolectric.buildActivity(PayWXActivity.class, order).setup().get();
		// Unpaid by default: the order lines with the amount to two decimals, then the unpaid
		// line.
		assertEquals("订单号：2026121500001\n打赏：10.00元\n未支付：支付服务未收到付款",
				((TextView) wx.findViewById(R.id.text_tv)).getText().toString());
		PayService.setPaidForTest(true);
		Activity ali;
		try {
			ali = Robolectric.buildActivity(PayAliActivity.class, order).setup().get();
		} finally {
			// Reset in finally so a failed build cannot leave later tests seeing paid orders.
			PayService.setPaidForTest(false);
		}
		assertTrue(((TextView) ali.findViewById(R.id.text_tv)).getText().toString().endsWith("支付成功"));
		ali.findViewById(R.id.title_left_bt).performClick();
		started(ali, MainActivity.class);
	}
}
