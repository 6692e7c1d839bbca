/*
 * Runs the settings tab. Its rows open the about screen, jump to sibling tabs held in
 * MainActivity.mFragments, post a suggestion, or check for an update. Logout clears the
 * remembered-login flag and the user state in UserDate before the process exits. Network work runs
 * on plain threads, and results return to the main thread as Message codes: handlerT handles
 * suggestions, and handler handles the version check. The update path runs in order: ru fetches
 * the server version into a message for handler. handler stores it in er and compares it by
 * isNewer. showUpdateDialog then starts rf, which downloads the APK named by er, checks its
 * signature and opens the installer.
 */
package com.belmerix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmerix.AboutActivity;
import com.belmerix.MainActivity;
import com.belmerix.R;
import com.belmerix.RewardActivity;
import com.belmerix.application.UserDate;
import com.belmerix.model.Version;
import com.belmerix.model.VersionObj;
import com.belmerix.util.HttpConnectUtil;
import com.belmerix.view.TitleView;
import com.belmerix.view.TitleView.OnLeftButtonClickListener;
import com.belmerix.view.TitleView.OnRightButtonClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 设置
 */
public class SettingsFragment extends Fragment{

	private Button exit_bt;
	private View mParent;
	private TitleView mTitle;
	private FragmentActivity mActivity;
	private LinearLayout about_ll,mypart_ll,up_ll,notie_ll,tim_ll;
	private TextView username_setting_tv;
	private String userName  = null,
			timPhone = null,timContent = null;

	/**
	 * Create a new instance of SettingsFragment, providing "index"
	 * as an argument.
	 */
	public static SettingsFragment newInstance(int index) {
		// The index travels in the arguments bundle, so getShownIndex returns it later and falls
		// back to 0 when the key is absent.
		SettingsFragment f = new SettingsFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	private void backHomeFragment() {
		// Hides tabs 1 to 3, then shows tab 0 in a single commit, and moves the bottom indicator
		// to match.
		getFragmentManager()
				.beginTransaction()
				.hide(MainActivity.mFragments[1])
				.hide(MainActivity.mFragments[2])
				.hide(MainActivity.mFragments[3])
				.show(MainActivity.mFragments[0])
				.commit();
		FragmentIndicator.setIndicator(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Most views are looked up through the activity, but the title comes from this fragment's
		// own view.
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		//初始化 五个线性布局
		about_ll = (LinearLayout) mActivity.findViewById(R.id.about_ll);
		up_ll = (LinearLayout) mActivity.findViewById(R.id.up_ll);
		mypart_ll = (LinearLayout) mActivity.findViewById(R.id.mypart_ll);
		notie_ll = (LinearLayout) mActivity.findViewById(R.id.notie_ll);
		tim_ll = (LinearLayout)mActivity.findViewById(R.id.tim_ll);
		// 用户名
		username_setting_tv = (TextView) mActivity.findViewById(R.id.username_setting_tv);
		// 标题
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		// 退出登录 按钮
		exit_bt = (Button) mActivity.findViewById(R.id.exit_bt);

		mTitle.setTitle(R.string.title_settings);

		mTitle.setLeftButton(R.string.back, new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				backHomeFragment();
			}

		});

		mTitle.setRightButton(R.string.reward, new OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Intent in = new Intent(mActivity, RewardActivity.class);
				startActivity(in);
				mActivity.finish();
			}

		});

		//设置 退出登录
		exit_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logout runs before finish and System.exit. commit() writes the preference
				// synchronously, so the flag is saved before the process ends.
				processLogic();

				mActivity.finish();
				//这里点击 退出程序  
				System.exit(0);
			}
		});

		//设置 显示用户名
		UserDate ud = (UserDate)mActivity.getApplication();
		// userName is set only when a user is stored, so it stays null for the suggestion request
		// otherwise.
		if(ud.getUsername()==null){
			username_setting_tv.setText("用户名:");
		}else{
			username_setting_tv.setText("用户名： "+ud.getUsername());
			userName = ud.getUsername();
		}


		initLL();
	}

	//设置  五个线性 按钮 点击事件 
	private void initLL() {
		about_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(mActivity,AboutActivity.class);
				startActivity(in);
			}
		});

		//检查新版本
		up_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkVersion();
			}
		});

		mypart_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				part();
			}
		});

		notie_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notice();
			}
		});
		tim_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tim();
			}
		});
	}
	private void tim() {
		        // The dialog layout is inflated once per call. The positive button reads its two
		        // fields from that layout when pressed.
		        LayoutInflater  inflater = getActivity().getLayoutInflater(); 
		        final View layout = inflater.inflate(R.layout.settingfragment_dialog,  
		                (ViewGroup) getActivity().findViewById(R.id.dialog)); 
		        new AlertDialog.Builder(getActivity()) 
		        .setTitle("提建议")
		        .setView(layout)  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface arg0, int arg1) { 
							EditText etname = (EditText) layout.findViewById(R.id.etname);
							EditText phone_et = (EditText) layout.findViewById(R.id.phone_et);
							// Appending "" always yields a non-null String. Only empty advice text
							// blocks submission, so an entry of just spaces, or an empty phone, is
							// still sent.
							timPhone = phone_et.getText()+"";
							timContent = etname.getText()+"";
							if(timContent == null || "null".equals(timContent) || timContent.isEmpty()){
								Toast.makeText(getActivity(), "请输入意见", Toast.LENGTH_SHORT).show();
							}else{
								timAdvice();
							}
						} 
					}).setNegativeButton("取消", null).show(); 
	}

	private void part() {
		// Hides tabs 1 to 3 and then shows tab 1. Because the show comes after the hide in the
		// same transaction, tab 1 ends up visible.
		getFragmentManager()
		.beginTransaction()
		.hide(MainActivity.mFragments[1])
		.hide(MainActivity.mFragments[2])
		.hide(MainActivity.mFragments[3])
		.show(MainActivity.mFragments[1])
		.commit();
		FragmentIndicator.setIndicator(1);
	}
	private void notice() {
		getFragmentManager()
		.beginTransaction()
		.hide(MainActivity.mFragments[1])
		.hide(MainActivity.mFragments[2])
		.hide(MainActivity.mFragments[3])
		.show(MainActivity.mFragments[2])
		.commit();
		FragmentIndicator.setIndicator(2);
	}

	//设置退出登录
	protected void processLogic() {
		// Only isRemember is reset in the "config" preferences. Other keys in that file are left
		// as they are.
		SharedPreferences sp = mActivity.getSharedPreferences("config", 
				mActivity.MODE_PRIVATE);
		//获取编辑器
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isRemember", false);
		edit.commit();
		UserDate u = (UserDate) mActivity.getApplication();
		u.setUsername(null);
		u.setUser(null);
	}

	//提建议
	private ProgressDialog progDialogT = null;
	private Handler handlerT = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Each reply closes the submit spinner first. A what of 1 toasts success, 0 toasts
			// failure, and any other code only closes the spinner.
			if (progDialogT != null)
				progDialogT.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(SettingsFragment.this.getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SettingsFragment.this.getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private String URLTim = "http://203.0.113.1:8080/BelmeRix/madvice/add";

	private Runnable tim = new Runnable(){

		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> par = new ArrayList<NameValuePair>();
				par.add(new BasicNameValuePair("name", userName));
				par.add(new BasicNameValuePair("phone", timPhone));
				par.add(new BasicNameValuePair("content", timContent));
				String u = HttpConnectUtil.connect(URLTim, par);
				// Success means the reply contains "true" anywhere as a substring. A null reply,
				// any other text, or a thrown error all send code 0.
				if(u!=null && u.indexOf("true")>-1){
					msg.what =1;
				}else{
					msg.what = 0;
				}
				handlerT.sendMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
				msg.what = 0;
				handlerT.sendMessage(msg);
			}
		}
	};

	/**
	 * The spinner is shown on the main thread before the worker starts, so handlerT always has a
	 * dialog to dismiss.
	 */
	private void timAdvice() {
		show();
		Thread th = new Thread(tim);
		th.start();
	}
	private void show(){
		progDialogT = new ProgressDialog(getActivity());
		progDialogT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialogT.setIndeterminate(false);
		progDialogT.setCancelable(false);
		progDialogT.setMessage("正在提交...");
		progDialogT.show();
	}

	//检查新版本
	private ProgressDialog dialog = null;
	private Handler handler = new Handler(){

		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			// The check spinner is dismissed for every code. That includes 2 and 3 sent by rf,
			// which match no case, so for them nothing else happens.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(SettingsFragment.this.getActivity(), "暂无新版本", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					if(msg.obj!=null){
						// er is replaced only when a Version came back. A null version leaves er
						// holding the value from an earlier check.
						er = (Version)msg.obj;
					}
					// Names are compared part by part as numbers, e.g. server "1.10" against installed
					// "1.9" shows the dialog. A non-numeric name or an empty local version throws
					// NumberFormatException, which is caught below, so nothing is offered.
					if(er!=null && er.getName()!=null && isNewer(er.getName(), getVersion())){
						showUpdateDialog();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} 
				break;
			}
		};

	};

	private String URL = "http://203.0.113.1:8080/BelmeRix/mversion/get";
	private String imageUrl = "http://203.0.113.1:8080/BelmeRix/img/";
	private Runnable ru = new Runnable(){

		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> par = new ArrayList<NameValuePair>();
				par.add(new BasicNameValuePair("orderNum",""));
				par.add(new BasicNameValuePair("isAndroid","0"));
				String u = HttpConnectUtil.connect(URL, par);
				Gson g = new Gson();
				VersionObj li = 
						g.fromJson(u, new TypeToken<VersionObj>(){}.getType());
				// Gson returns null for an empty reply, which gives code 0, "no new version". A
				// non-null object gives code 1 even if its version is null; that case is filtered
				// in the handler.
				if(li!=null){
					msg.obj = li.getVersion();
					msg.what =1;
				}else{
					msg.what = 0;
				}
				handler.sendMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	};

	private void checkVersion() {
		dialog = ProgressDialog.show(SettingsFragment.this.getActivity(), "提示", "正在检测...");
		Thread th = new Thread(ru);
		th.start();
	}
	//自动升级
	private ProgressDialog pd;
	private Version er = null;
	protected void showUpdateDialog() {
		new AlertDialog.Builder(SettingsFragment.this.getActivity()).setTitle("升级提示")
		.setMessage("检测到新版本确认升级？").setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The horizontal dialog is handed to getApk along with the target path; rf
						// runs the download on its own thread.
						pd = new ProgressDialog(mActivity);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.show();
						Thread th = new Thread(rf);
						th.start();
					}

				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private Runnable rf = new Runnable(){

		public void run() {
			// Fixed name in this app's private files folder, so each download replaces the file from
			// the previous one, and no other app can swap it between the signature check and the install.
			File file = new File(mActivity.getFilesDir(),"ReservationParting.apk");
			Message msg = new Message();
			try {
				// The download goes ahead only when external storage reports MEDIA_MOUNTED.
				// Otherwise a toast is shown and no message reaches handler.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File downloadfile = HttpConnectUtil.getApk(imageUrl+er.getAddress(),file.getAbsolutePath(),pd);
					// An APK that fails the signature check is deleted and handled exactly like a
					// failed download.
					if(downloadfile!=null && !hasSameSignature(downloadfile)){
						downloadfile.delete();
						downloadfile = null;
					}
					if(downloadfile!=null){
						// The installer reads it by path: readable by all, still writable by this app alone.
						downloadfile.setReadable(true, false);
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory("android.intent.category.DEFAULT");
						intent.setDataAndType(Uri.fromFile(downloadfile), "application/vnd.android.package-archive");
						startActivity(intent);
					}else{
						toastOnUi("下载失败");
					}
					// Code 2 is sent after both a started install and a failed download.
					msg.what = 2;
					handler.sendMessage(msg);
				}else{
					toastOnUi("sd卡不可用");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}
	};

	// rf runs off the main thread, where a Toast can't be made
	private void toastOnUi(final String text) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true only when the archive declares this app's package name and its set of
	 * signatures equals the installed app's set. Comparing as sets ignores order. A missing or
	 * empty signature array, an unparsable archive, or any exception returns false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager manager = mActivity.getPackageManager();
			String packageName = mActivity.getPackageName();
			PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !packageName.equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Throwable e) {
			return false;
		}
	}

	// True when the dotted name is above installed; a missing part counts as 0.
	private static boolean isNewer(String name, String installed) {
		// For example, "2.0" against "1.9.9" decides at the first part, 2 > 1, and returns true.
		// "1.0" against "1" pads the shorter one with 0, finds every part equal, and returns
		// false.
		String[] a = name.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = Integer.compare(Integer.parseInt(i < a.length ? a[i] : "0"), Integer.parseInt(i < b.length ? b[i] : "0"));
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	/**
	 * Returns the installed versionName, or "" on failure. "" then fails isNewer in the
	 * handler, so no update is offered.
	 */
	private String getVersion() {
		String s = "";
		try {
			PackageManager manager = SettingsFragment.this.getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(SettingsFragment.this.getActivity().getPackageName(), 0);
			// versionName can itself be null. isNewer then throws when splitting it, and the
			// handler's catch means no update is offered.
			s = info.versionName;
		} catch (Throwable e) {
		}
		return s;
	}
}
