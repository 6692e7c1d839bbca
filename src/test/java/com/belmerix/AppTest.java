/*
 * Base for the app tests, run under Robolectric with every app request routed through the
 * belmerix.server property that HttpConnectUtil reads. Outside serve, the property points at local
 * port 1, where the failure tests expect no answer. Helpers log a user in, start MainActivity,
 * poll for background results and read list rows.
 */
package com.belmerix;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.belmerix.application.UserDate;
import com.belmerix.stub.BelmeRixServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app under Robolectric against the stand-in server on 127.0.0.1, off until serve() starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected BelmeRixServer server;

	/** Also after each test: threads that it started may still send requests, and none may leave this machine. */
	@Before
	public void pointAtNothing() {
		System.setProperty("belmerix.server", "http://127.0.0.1:1");
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		// Resets the property even when no server ran, so a request sent late by a test's thread
		// cannot reach the next test's server.
		pointAtNothing();
	}

	/** Starts the stand-in with these data lines and points the app at it. */
	protected void serve(String... data) throws Exception {
		// Stops any earlier server first, so a test can call serve more than once to change the
		// data.
		stopServer();
		File f = tmp.newFile();
		Files.write(f.toPath(), Arrays.asList(data), StandardCharsets.UTF_8);
		// Port 0 lets the server pick a free port, which getPort then reports.
		server = new BelmeRixServer(0, f.toPath());
		System.setProperty("belmerix.server", "http://127.0.0.1:" + server.getPort());
	}

	protected static void login(String name) {
		((UserDate) RuntimeEnvironment.getApplication()).setUsername(name);
	}

	protected static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Lets the background threads and the main looper run until done holds. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of a 10 ms sleep plus running pending main-looper tasks, about five
		// seconds, before the last check fails with timed out.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.call());
	}

	/** The texts of row i of a list. */
	protected static String row(ListView lv, int i, int... ids) {
		// Builds a fresh row view from the adapter each time, so it reads the adapter's current
		// data rather than what the ListView last drew.
		android.view.View v = lv.getAdapter().getView(i, null, lv);
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(((TextView) v.findViewById(id)).getText()).append('|');
		return s.toString();
	}
}
