/*
 * Shows the app's label and its installed version name in one text view, under a title bar whose
 * back button only closes this screen.
 */
package com.belmerix;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmerix.view.TitleView;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.about);
		mTitle.setLeftButton(R.string.back, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// Stays empty if the package lookup fails, so the text is then the label followed by a
		// single space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_tv)).setText(getString(R.string.app_name) + " " + version);
	}
}
