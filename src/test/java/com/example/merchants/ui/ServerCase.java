/*
 * Base class for the screen tests. One MerchantServer is started lazily for the whole test run,
 * its base address is published through the merchants.server system property, and it is reset
 * before every test so each test begins from the same seeded tables. Network work runs on
 * background threads, so the until and settle helpers pump the main looper and poll rather than
 * assuming tasks finish synchronously. The screen helpers chain together: start builds an
 * activity, started and next pick up the intent it fired, and pick and login combine typing,
 * clicks and next into whole user steps.
 */
package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.MerchantServer;

/** Starts the replacement server once (the address setting points at it), reseeds it before each test, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	/**
	 * Static so that one server outlives each test instance; offline swaps in a new instance on
	 * the same port.
	 */
	static MerchantServer server;

	@Before
	public void startServer() throws IOException {
		// Only the first test starts the server and sets the property; later tests reuse both and
		// only reset the data.
		if (server == null) {
			server = MerchantServer.start();
			System.setProperty("merchants.server", server.base());
		}
		// Runs before every test, the first one included, so rows that earlier tests added or
		// removed never leak into the next.
		server.reset();
	}

	/** Stops the server (requests fail as on a lost network), runs action, then starts it again on its port, seeded afresh. */
	static void offline(Runnable action) throws IOException {
		server.stop();
		try {
			action.run();
		} finally {
			// The port is cut out of the stopped instance's base(): for a base whose port is
			// followed by a slash, such as ...:8080/x, the replacement keeps 8080. The restart
			// sits in finally, so an assertion that fails inside action still leaves a running
			// server for later tests.
			server = MerchantServer.start(Integer.parseInt(server.base().replaceFirst(".*:(\\d+)/.*", "$1")));
		}
	}

	/** Adds n copies of a row of table (ids 101 on), so that its lists run to a further page. */
	static void copies(String table, String id, int n) {
		// Each copy is its own map, so only id differs from the source row. With n = 3 the new
		// rows get ids 101, 102 and 103.
		Map<String, String> row = server.row(table, "id", id);
		for (int i = 1; i <= n; i++) {
			Map<String, String> copy = new HashMap<>(row);
			copy.put("id", String.valueOf(100 + i));
			server.table(table).add(copy);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	static void until(BooleanSupplier condition) {
		// A ten-second budget in wall time, because the background threads run in real time, not
		// on Robolectric's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so results posted by finished background work reach the views
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				// The short sleep lets worker threads progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until every AsyncTask queued so far has run, then runs what they posted to the main looper. */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this marker runs only
		// after every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		until(() -> done.getCount() == 0);
		// The latch may have dropped after the last idle inside until, so results those earlier
		// tasks posted can still be queued; one more idle runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives create, start and resume, so the screen's onCreate and onResume work,
		// including any requests they start, has begun when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Waits for the screen that {@code from} starts, checks its class and starts it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = started(from);
		// Compares names because the intent carries only a component name.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Waits for the next intent that {@code from} starts. */
	static Intent started(Activity from) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so each call to started or next
		// takes the following one. The one-element array lets the lambda hand out the intent it
		// found.
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Taps field, picks row in the picker screen it opens and hands the picker's result back. */
	static void pick(Activity from, int field, Class<? extends Activity> picker, int row) {
		click(from, field);
		Activity screen = next(from, picker);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The picker's list may fill only after its own work, so this waits until index row
		// exists.
		until(() -> list.getCount() > row);
		// No view is passed; only the position and id reach the item-click listener.
		list.performItemClick(null, row, row);
		// A pick must finish the picker. Its result code and data are then delivered to from as
		// the platform would, which runs from's onActivityResult.
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void waitToast(String text) {
		// Only the latest toast is compared, so if an earlier toast with the same text is still
		// the latest, this returns at once.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// Asserting first gives a clear failure when the id is not on this screen, instead of a
		// null pointer.
		assertNotNull(view);
		view.performClick();
	}

	/** Logs in through LoginActivity and returns the merchant list it opens. */
	static MerchantRecordActivity login(String account) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.userName, account);
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		// Returns once the list screen is built; its merchant rows may still be loading.
		return next(login, MerchantRecordActivity.class);
	}
}
