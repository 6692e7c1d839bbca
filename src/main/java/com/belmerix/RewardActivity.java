/*
 * Runs the tip screen: the user picks a preset or custom amount and a payment method, and a tap on
 * the button creates an order. The button handler builds an Order and hands it to
 * AddOrderAsyncTask, which posts it to the server off the main thread. On success the task opens
 * the WeChat or Alipay pay screen, passing the order number and amount. The fields rewordRg,
 * rewordWay, orderNum and payMoney are shared between the radio listeners, the click handler and
 * the task's onPostExecute.
 */
package com.belmerix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belmerix.application.UserDate;
import com.belmerix.model.Order;
import com.belmerix.util.HttpConnectUtil;
import com.belmerix.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类名：RewardActivity <br/>
 * 描述：打赏Activity，提供打赏功能，包括微信支付和支付宝支付 <br/>
 */
public class RewardActivity extends FragmentActivity {
	private EditText reward_other_et;// 自定义打赏金额
	private LinearLayout other_ll;// 自定义打赏布局
	private RadioGroup pay_rg, reword_rg;// 打赏金额和支付方式
	private TitleView mTitle;// 标题
	private Button reward_bt;// 打赏
	/**
	 * rewordRg holds the label text of the chosen preset amount, and is null when the custom
	 * option is chosen or nothing is picked yet; rewordWay stays null until a payment option is
	 * checked; orderNum is replaced on every accepted click.
	 */
	private String rewordRg = null, rewordWay = null, orderNum = null;// 打赏金额、支付方式、订单编号
	private Double payMoney = 0.0;// 打赏金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward);
		// initId must run first, because initLi and initRg use the views it looks up.
		initId();
		initLi();
		initRg();
	}

	// 回退可以再上一级Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not simply pop this screen; it starts MainActivity explicitly and finishes
		// this one, returning true so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent in = new Intent(RewardActivity.this, MainActivity.class);
			startActivity(in);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 
	 * initId:初始化控件. <br/>
	 * 
	 * 
	 */
	private void initId() {
		reward_other_et = (EditText) findViewById(R.id.reward_other_et);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.reward);
		pay_rg = (RadioGroup) findViewById(R.id.pay_rg);
		reword_rg = (RadioGroup) findViewById(R.id.reword_rg);
		reward_bt = (Button) findViewById(R.id.reward_bt);
		other_ll = (LinearLayout) findViewById(R.id.other_ll);
	}

	private void initLi() {
		// INVISIBLE alone would still reserve the row's space, so the height is also forced to 0
		// to collapse the custom-amount row.
		other_ll.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sp_params.height = 0;
		other_ll.setLayoutParams(sp_params);
	}

	private void initShowLi() {
		other_ll.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Fresh WRAP_CONTENT params undo the zero height set by initLi.
		other_ll.setLayoutParams(sp_params);
	}

	private void initRg() {
		// 标题栏
		mTitle.setLeftButton(R.string.back, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent in = new Intent(RewardActivity.this, MainActivity.class);
				startActivity(in);
				finish();
			}
		});
		pay_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int arg1) {
				// Any other checked id leaves rewordWay at its previous value.
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.alipay_rb:
					rewordWay = "支付宝支付";
					break;
				case R.id.weixin_rb:
					rewordWay = "微信支付";
					break;
				}
			}
		});
		// 选择打赏金额：有“自定义”和预设金额可供选择
		reword_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int arg1) {
				RadioButton radioButton = (RadioButton) RewardActivity.this
						.findViewById(reword_rg.getCheckedRadioButtonId());
				// Choosing the custom option clears rewordRg, and getPayMoney reads that null as
				// the signal to use the text field instead of a preset.
				if ("其他".equals("" + radioButton.getText())) {
					initShowLi();
					rewordRg = null;
				} else {
					rewordRg = "" + radioButton.getText();
					initLi();
				}
			}
		});
		// 生成订单号，并保存到Order对象中,执行异步线程
		reward_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getPayMoney already shows its own dialog when the amount is not positive, so
				// this branch only adds the toast about a missing method.
				payMoney = getPayMoney();// 获取支付金额
				if (rewordWay != null && payMoney != 0) {// 获取支付方式
					// A new order number is made per tap and stored on the application object, so
					// other screens can read the current trade number.
					orderNum = genOutTradNo();
					UserDate u = (UserDate) getApplication();
					u.setOut_trade_no(orderNum);
					Order or = new Order();
					or.setOrderNum(orderNum);
					or.setUserName(u.getUsername());
					or.setOrderName("打赏");
					or.setPayWay(rewordWay);
					or.setPrice(payMoney);
					or.setBeginDate(new Date());// 开始下单时间
					// A new order is sent with status 0.
					or.setStatus(0);
					AddOrderAsyncTask at = new AddOrderAsyncTask(
							RewardActivity.this);
					// The task's progress dialog cannot be cancelled, which keeps the user from
					// tapping again and overwriting orderNum or payMoney before onPostExecute
					// reads them.
					at.execute(or);
				} else {
					Toast.makeText(RewardActivity.this, "请选择支付方式或者支付付金额", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 
	 * genOutTradNo:获取订单号. <br/>
	 * 
	 * @return
	 */
	private String genOutTradNo() {
		Random r = new Random();
		// SSSS pads milliseconds to four digits, so the timestamp part is always 18 digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		String orderId = format.format(new Date());
		// The random suffix is 0 to 999999 with no zero padding, so order numbers are 19 to 24
		// characters long; a suffix of 42 adds just two digits.
		return orderId + String.valueOf(r.nextInt(1000000));
	}

	/**
	 * 
	 * getPayMoney:获取支付金额. <br/>
	 * 
	 * @return
	 * 
	 */
	private Double getPayMoney() {
		double pay = 0;
		String otherpay = "" + reward_other_et.getText();// 获取自定义金额
		// The custom text is used only when no preset is selected; text that is not a number
		// leaves pay at 0.
		if (!"null".equals(otherpay) && otherpay.length() > 0 && rewordRg == null) {
			try {
				pay = Double.parseDouble(otherpay);
			} catch (NumberFormatException e) {
				// 不是数字的金额按0处理，下面提示重新输入
			}
		} else if (rewordRg != null) {
			// Preset labels are parsed up to the character 元, so a label "5元" yields 5.0; a label
			// without that character would make substring throw.
			String rewrdpay = rewordRg.substring(0, rewordRg.indexOf("元"));
			pay = Double.parseDouble(rewrdpay);
		}
		// The dialog only informs the user; the value is still returned and the caller decides
		// whether to continue.
		if (pay <= 0) {
			new AlertDialog.Builder(RewardActivity.this)
					.setTitle("提示")
					.setMessage("请输入金额大于0元！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
		}
		return pay;
	}

	/**
	 * 添加订单异步线程 AddOrderAsyncTask.
	 * 
	 * 
	 */
	private class AddOrderAsyncTask extends AsyncTask<Order, Integer, String> {
		private Context context;
		private String URL = "http://203.0.113.10:8080/BelmeRix/morder/add";// 服务器地址
		private ProgressDialog progDialog = null;// 提示界面

		public AddOrderAsyncTask(Context context) {
			this.context = context;
		}

		// 可以使用进度条增加用户体验
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = new ProgressDialog(context);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			// Non-cancelable, so it stays up until onPostExecute dismisses it.
			progDialog.setCancelable(false);
			progDialog.setMessage("正在生成订单...");
			progDialog.show();
		}

		// 更新进度
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(Order... arg0) {
			List<NameValuePair> para = new ArrayList<NameValuePair>();// 参数
			para.add(new BasicNameValuePair("userName", arg0[0].getUserName()
					+ ""));
			para.add(new BasicNameValuePair("orderName", arg0[0].getOrderName()
					+ ""));
			para.add(new BasicNameValuePair("price", arg0[0].getPrice() + ""));
			para.add(new BasicNameValuePair("payWay", arg0[0].getPayWay() + ""));
			para.add(new BasicNameValuePair("orderNum", arg0[0].getOrderNum()
					+ ""));
			para.add(new BasicNameValuePair("status", arg0[0].getStatus() + ""));
			// Only six fields are sent as form pairs; each is turned into text with + "", so a
			// null field is sent as the text null.
			String u = HttpConnectUtil.connect(URL, para);
			// Any server reply other than exactly sucess, including an error or an empty reply, is
			// reported as fail.
			if ("sucess".equals(u)) {// 操作成功
				return "sucess";
			} else {
				return "fail";
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(String result) {
			if (progDialog != null) {
				progDialog.dismiss();
			}
			// The outer activity's rewordWay, orderNum and payMoney are read here on the main
			// thread, after the request has finished.
			if ("sucess".equals(result)) {
				// 操作成功,根据是否为微信支付还是支付宝支付，调用相应的Activity
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				// If rewordWay matches neither method, only the toast is shown and the activity
				// stays open.
				if ("微信支付".equals(rewordWay)) {
					Intent in = new Intent(RewardActivity.this,
							PayWXActivity.class);
					in.putExtra("out_trade_no", orderNum);
					in.putExtra("total_fee", payMoney);
					in.putExtra("body", "打赏");
					startActivity(in);
					finish();
				} else if ("支付宝支付".equals(rewordWay)) {
					Intent in = new Intent(RewardActivity.this,
							PayAliActivity.class);
					in.putExtra("out_trade_no", orderNum);
					in.putExtra("total_fee", payMoney);
					in.putExtra("body", "打赏");
					startActivity(in);
					finish();
				}
			} else {
				// On failure the screen closes without retrying.
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
}
