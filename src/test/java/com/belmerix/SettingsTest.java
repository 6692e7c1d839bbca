/*
 * Covers the settings tab: the user name and logout, the about screen, rows that jump to other
 * tabs, the version check and update download, and posting advice. The update tests have the test
 * server serve a planted APK and give the installed app and the downloaded archive their own
 * signatures in Robolectric's package manager. They then check whether the file is handed to the
 * installer or deleted.
 */
package com.belmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belmerix.application.UserDate;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private static String userNameShown() {
		return ((TextView) startApp().findViewById(R.id.username_setting_tv)).getText().toString();
	}

	@Test
	public void showsUserNameAndLogsOut() {
		// With nobody logged in, the label shows no name and uses a different colon form than the
		// logged-in text.
		assertEquals("用户名:", userNameShown());
		login("alice");
		MainActivity a = startApp();
		assertEquals("用户名： alice", ((TextView) a.findViewById(R.id.username_setting_tv)).getText().toString());
		SecurityManager old = System.getSecurityManager();
		// Logout calls System.exit, so this manager turns exit into an exception the test can
		// catch, and it allows every other permission.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.findViewById(R.id.exit_bt).performClick();
			// Reached only if the tap returns without trying to exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(a.isFinishing());
		assertNull(((UserDate) a.getApplication()).getUsername());
		// Read with a default of true, so only a stored false passes.
		assertFalse(a.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isRemember", true));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity a = startApp();
		a.findViewById(R.id.about_ll).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), in.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, in).setup().get();
		assertEquals("预约停车 1.0", ((TextView) about.findViewById(R.id.text_tv)).getText().toString());
		about.findViewById(R.id.title_left_bt).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void rowsAndBackSwitchTabs() {
		ViewGroup indicator = (ViewGroup) startApp().findViewById(R.id.indicator);
		// Pairs of the view to tap in settings and the tab expected afterwards; the title's left
		// button leads back home.
		int[][] clicks = { { R.id.mypart_ll, 1 }, { R.id.notie_ll, 2 }, { R.id.title_left_bt, 0 } };
		for (int[] click : clicks) {
			// Settings is reopened before each tap because every tap moves to another tab.
			indicator.getChildAt(3).performClick();
			ShadowLooper.idleMainLooper();
			MainActivity.mFragments[3].getView().findViewById(click[0]).performClick();
			ShadowLooper.idleMainLooper();
			MainActivityTest.assertShown(click[1], indicator);
		}
	}

	/** Taps "check for a new version" and waits for the server's answer. */
	private static void checkVersion(MainActivity a) throws Exception {
		a.findViewById(R.id.up_ll).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		// The checking dialog closes once the reply is handled, so its closing marks the end of
		// the check.
		await(() -> !checking.isShowing());
	}

	@Test
	public void sameVersionOffersNothingAndNoVersionSaysSo() throws Exception {
		// The served version equals the app's own, so no offer is left showing; with no version
		// served, a toast says there is none.
		serve("version\t1.0\tsame.apk");
		MainActivity a = startApp();
		checkVersion(a);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		serve();
		checkVersion(a);
		assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());
	}

	/** Serves version 2.0, whose saved APK is signed by signer and the app by 0a0b, and takes the update. */
	private MainActivity update(String signer) throws Exception {
		File apk = tmp.newFile();
		// 100000 bytes, enough for several 8 KB reads, so progress is updated more than once.
		Files.write(apk.toPath(), new byte[100000]);
		// The extra field is the local file the server sends as the download.
		serve("version\t2.0\tnew.apk\t" + apk);
		// The update needs external storage to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The app gets a fixed signature and the archive at the save path gets signer, so passing
		// the same string stands for a matching signer.
		shadowOf(pm).getInternalMutablePackageInfo("com.belmerix").signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.belmerix";
		archive.signatures = new Signature[] { new Signature(signer) };
		shadowOf(pm).setPackageArchiveInfo(saved().getAbsolutePath(), archive);
		MainActivity a = startApp();
		checkVersion(a);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		// Progress ends at the full byte count, so the whole file was read.
		assertEquals(100000, progress.getProgress());
		return a;
	}

	/**
	 * The name under which the download is saved in the app's files directory.
	 */
	private static File saved() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "ReservationParting.apk");
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The signer matches the app's signature, so the installer is started with the saved file.
		MainActivity a = update("0a0b");
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved().getAbsolutePath(), install.getData().getPath());
		assertEquals(100000, saved().length());
	}

	@Test
	public void apkSignedByAnotherIsDeletedNotInstalled() throws Exception {
		// A different signer: the download is reported as failed, the file is removed, and no
		// installer starts.
		MainActivity a = update("0c0d");
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(saved().exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void advise(MainActivity a, String content) {
		a.findViewById(R.id.tim_ll).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etname)).setText(content);
		((EditText) d.findViewById(R.id.phone_et)).setText("13800000000");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void adviceIsPostedWithUserAndPhone() throws Exception {
		serve();
		login("alice");
		advise(startApp(), "希望增加夜间停车");
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> posted = server.posted.get("madvice/add").get(0);
		assertEquals("alice", posted.get("name"));
		assertEquals("13800000000", posted.get("phone"));
		assertEquals("希望增加夜间停车", posted.get("content"));
	}

	@Test
	public void emptyAdviceIsRefusedAndAFailedPostSaysSo() throws Exception {
		MainActivity a = startApp();
		advise(a, "");
		// An empty entry is refused at once with a toast, with nothing to wait for.
		assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
		// No server runs in this test, so the post fails and the failure toast follows.
		advise(a, "希望增加夜间停车");
		await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
