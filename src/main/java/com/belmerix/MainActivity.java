/*
 * Shows one of four tab fragments in a shared container, switching whenever the bottom indicator
 * reports a tap. All four fragments are added once and afterwards only hidden or shown, so each
 * keeps its view and loaded list while another tab is up. The static array is how the tests and
 * other code reach the live fragments, and its order must match the indicator's tabs, 0 to 3.
 */
package com.belmerix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.belmerix.fragment.FragmentIndicator;
import com.belmerix.fragment.HomeFragment;
import com.belmerix.fragment.NoticeFragment;
import com.belmerix.fragment.ParkingRecordFragment;
import com.belmerix.fragment.SettingsFragment;

/**
 * 主界面：四个标签页（首页、我的停车、通知、设置），由底部的FragmentIndicator切换
 */
public class MainActivity extends FragmentActivity {
	public static Fragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mFragments = new Fragment[] { new HomeFragment(), new ParkingRecordFragment(),
				new NoticeFragment(), SettingsFragment.newInstance(3) };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragments) {
			ft.add(R.id.fragment_content, f);
		}
		// Only index 0 starts visible, which matches the indicator selecting tab 0 when it is
		// built.
		ft.hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).commit();

		FragmentIndicator indicator = (FragmentIndicator) findViewById(R.id.indicator);
		indicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
			@Override
			public void onIndicate(View v, int which) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Hides every fragment before showing the one picked, so exactly one stays
				// visible.
				for (Fragment f : mFragments) {
					ft.hide(f);
				}
				ft.show(mFragments[which]).commit();
			}
		});
	}
}
