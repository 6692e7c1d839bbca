package com.belmerix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmerix.application.UserDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. Robolectric, the app's host here, launches MainActivity
 * against the server that -Dbelmerix.server names (http://127.0.0.1:8080 when unset), and this prints
 * the texts that each tab shows.
 * -Dbelmerix.user sets the session's user name first, as a login would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("belmerix.server") == null)
			System.setProperty("belmerix.server", "http://127.0.0.1:8080");
		String user = System.getProperty("belmerix.user");
		if (user != null)
			((UserDate) RuntimeEnvironment.getApplication()).setUsername(user);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		ViewGroup indicator = (ViewGroup) a.findViewById(R.id.indicator);
		for (int i = 0; i < indicator.getChildCount(); i++) {
			indicator.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			System.out.println("== " + ((TextView) indicator.getChildAt(i)).getText());
			print(MainActivity.mFragments[i].getView());
		}
	}

	private static void print(View v) {
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				print(lv.getAdapter().getView(i, null, lv));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) v;
			System.out.println(tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]");
		}
	}
}
