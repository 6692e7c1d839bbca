/*
 * Checks the main screen end to end: switching tabs, adding a car park for the logged-in user, and
 * filling the records and notices lists from the test server, plus lists whose fetch gets no
 * reply. Fragments are reached through MainActivity.mFragments, which always holds those of the
 * activity started last.
 */
package com.belmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belmerix.adapter.NoticeAdapter;
import com.belmerix.adapter.ParkingRecordAdapter;
import com.belmerix.asynctask.NoticeAsyncTask;
import com.belmerix.asynctask.ParkingRecordAsyncTask;
import com.belmerix.util.SendNet;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

	/**
	 * For tab, every other fragment must be hidden and only that indicator child selected,
	 * assuming MainActivity's four-tab order.
	 */
	static void assertShown(int tab, ViewGroup indicator) {
		for (int i = 0; i < 4; i++) {
			assertEquals(i != tab, MainActivity.mFragments[i].isHidden());
			assertEquals(i == tab, indicator.getChildAt(i).isSelected());
		}
	}

	@Test
	public void startShowsHomeAndTabsSwitchFragments() {
		MainActivity a = startApp();
		ViewGroup indicator = (ViewGroup) a.findViewById(R.id.indicator);
		assertEquals(4, indicator.getChildCount());
		assertShown(0, indicator);
		indicator.getChildAt(2).performClick();
		// Fragment transactions commit later on the main looper, so the looper is run before
		// visibility is checked.
		ShadowLooper.idleMainLooper();
		assertShown(2, indicator);
		indicator.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		assertShown(3, indicator);
	}

	private void addParking(MainActivity a, String name, String address) throws Exception {
		((EditText) a.findViewById(R.id.partname_et)).setText(name);
		((EditText) a.findViewById(R.id.partaddress_et)).setText(address);
		a.findViewById(R.id.add_parking_bt).performClick();
		// The add runs off the main thread, so the test waits until the server has logged a post
		// to that endpoint.
		await(() -> server.posted.containsKey("partrecord/addPartRecord"));
	}

	@Test
	public void homeAddsParkingForSessionUser() throws Exception {
		// With no data lines the server starts empty, so only what the test posts exists.
		serve();
		login("alice");
		addParking(startApp(), "人民广场停车场", "中山路1号");
		Map<String, String> posted = server.posted.get("partrecord/addPartRecord").get(0);
		assertEquals("alice", posted.get("username"));
		assertEquals("人民广场停车场", posted.get("partname"));
		assertEquals("中山路1号", posted.get("partaddress"));
	}

	@Test
	public void recordsTabListsTheUsersParkings() throws Exception {
		serve();
		login("alice");
		addParking(startApp(), "人民广场停车场", "中山路1号");
		// A second MainActivity makes the records tab load after the add has reached the server;
		// mFragments now holds this activity's fragments.
		MainActivity a = startApp();
		ListView lv = (ListView) MainActivity.mFragments[1].getView().findViewById(R.id.list);
		await(() -> row(lv, 0, R.id.parkname).equals("人民广场停车场|"));
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(row(lv, 0, R.id.parkaddress, R.id.dateitem)
				.matches("中山路1号\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|"));
		// A new adapter for the same user must fill the list with the same row again.
		lv.setAdapter(new ParkingRecordAdapter(a, "alice"));
		await(() -> row(lv, 0, R.id.parkname).equals("人民广场停车场|"));
	}

	@Test
	public void noticesTabListsTheUsersNotices() throws Exception {
		// Tab-separated lines with kind, recipient, sender, time and text; bob's notice must not
		// appear in alice's list.
		serve("notice\talice\t管理员\t2026-12-01T09:00:00Z\t停车场周末免费",
				"notice\tbob\t管理员\t2026-12-02T09:00:00Z\t别人的通知");
		login("alice");
		MainActivity a = startApp();
		ListView lv = (ListView) MainActivity.mFragments[2].getView().findViewById(R.id.list);
		await(() -> row(lv, 0, R.id.noticecontent).equals("停车场周末免费|"));
		assertEquals(1, lv.getAdapter().getCount());
		// Either day is accepted because the local time zone can move the served time across
		// midnight.
		assertTrue(row(lv, 0, R.id.sendname, R.id.noticedateitem).matches("管理员\\|2026-12-0[12] \\d\\d:00:00\\|"));
		// Calls SendNet directly to check that the raw reply wraps the list under the
		// systemmessage key.
		assertTrue(SendNet.getSysMessageList("alice").startsWith("{\"systemmessage\":[{"));
		lv.setAdapter(new NoticeAdapter(a, "alice"));
		await(() -> row(lv, 0, R.id.noticecontent).equals("停车场周末免费|"));
	}

	@Test
	public void listWhoseReplyIsNullKeepsItsAdapter() throws Exception {
		// No serve call, so both fetches go to the unanswered port and get null.
		login("alice");
		MainActivity a = startApp();
		ListView lv = (ListView) MainActivity.mFragments[1].getView().findViewById(R.id.list);
		ParkingRecordAdapter before = (ParkingRecordAdapter) lv.getAdapter();
		ParkingRecordAsyncTask task = new ParkingRecordAsyncTask(lv, before, a);
		task.execute("alice");
		await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertSame(before, lv.getAdapter());
		ListView notices = (ListView) MainActivity.mFragments[2].getView().findViewById(R.id.list);
		NoticeAdapter kept = (NoticeAdapter) notices.getAdapter();
		NoticeAsyncTask noticeTask = new NoticeAsyncTask(notices, kept, a);
		noticeTask.execute("alice");
		await(() -> noticeTask.getStatus() == AsyncTask.Status.FINISHED);
		assertSame(kept, notices.getAdapter());
		// The dialog shown by the tasks must be closed again after a null reply.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
