/*
 * Checks the notice path end to end: a boot broadcast starts HyshNotice2Service, whose
 * NoticerThread asks StandInServer with the device id and posts what it reads. The replies are
 * separated by pipes. By the assertions, the fields are a sound switch (1 or 0), ticker, title,
 * text, the sign hysh and an optional notification id. The threads here are real and the server
 * answers on its own threads, so the tests poll with sleeps instead of idling a looper.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private Application app;
	private ShadowNotificationManager notices;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, GameRun.DEVICE_ID);
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Waits until each thread sleeps: it has asked and posted, or had nothing to post. */
	private static void awaitSleeping(List<Thread> threads, StandInServer server) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Each thread must have sent its request and be in TIMED_WAITING, as Thread.sleep
			// leaves it. 200 rounds of 50 ms give up after about 10 seconds.
			boolean sleeping = server.requests.size() >= threads.size();
			for (Thread thread : threads) {
				sleeping &= thread.getState() == Thread.State.TIMED_WAITING;
			}
			if (sleeping) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the notice threads did not finish: " + server.requests);
	}

	@Test
	public void bootBroadcastStartsNoticeService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		GameRun.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HyshNotice2Service.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void serviceAsksNoticeUrlAndPostsTheNotice() throws Exception {
		try (StandInServer server = new StandInServer()
				.serve("/notice.txt", query -> utf8("1|新公告|红颜水浒2|今晚八点开服|hysh|7"))) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			GameRun.idle();
			// Robolectric only records a started service. Building it from that intent and calling
			// create runs onCreate, which starts the thread.
			Robolectric.buildService(HyshNotice2Service.class, shadowOf(app).getNextStartedService()).create();
			for (int i = 0; i < 200 && notices.size() == 0; i++) {
				Thread.sleep(50);
			}
			// deviceid carries the ANDROID_ID written in setUp.
			assertEquals("/notice.txt?deviceid=" + GameRun.DEVICE_ID, server.requests.get(0));
			assertEquals(1, notices.size());
			// Id 7 is the reply's last field, and the leading 1 is what turns on DEFAULT_SOUND
			// below.
			Notification notice = notices.getNotification(7);
			assertEquals("新公告", notice.tickerText.toString());
			assertEquals("红颜水浒2", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("今晚八点开服", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((notice.defaults & Notification.DEFAULT_SOUND) != 0);
			assertTrue((notice.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(R.drawable.ic_launcher, notice.getSmallIcon().getResId());
			Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
		}
	}

	@Test
	public void onlyWellSignedRepliesOfFiveFieldsPostAndIdDefaultsToOne() throws Exception {
		Intent open = new Intent(app, GameActivity.class);
		PendingIntent tap = PendingIntent.getActivity(app, 0, open, 0);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// showNoticeTest posts a fixed sample under id 1 without asking the server.
		new NoticerThread("sample", manager, app, open, tap).showNoticeTest();
		assertEquals("hello", notices.getNotification(1).tickerText.toString());
		assertEquals("world", notices.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notices are cleared so that the count below holds only the posts driven by the
		// server.
		manager.cancelAll();

		// Each thread's device id ends the query, so one handler gives each thread its own reply.
		// noid gets the fall-through five-field reply, which has no id.
		try (StandInServer server = new StandInServer().serve("/notice.txt", query -> utf8(
				query.endsWith("othersign") ? "1|新公告|标题|内容|other|3"
				: query.endsWith("short") ? "1|新公告|标题|内容"
				: query.endsWith("empty") ? ""
				: query.endsWith("badid") ? "0|无声公告|标题|内容|hysh|八"
				: "0|无声公告|标题|内容|hysh"))) {
			List<Thread> threads = new ArrayList<>();
			for (String id : new String[] {"othersign", "short", "empty", "noid", "badid"}) {
				Thread thread = new NoticerThread(id, manager, app, open, tap);
				thread.start();
				threads.add(thread);
			}
			awaitSleeping(threads, server);
			// noid and badid both land on id 1, so a single notice remains whether or not badid
			// posted. The other three replies post nothing.
			assertEquals(1, notices.size());
			Notification notice = notices.getNotification(1);
			assertEquals("无声公告", notice.tickerText.toString());
			// The leading 0 leaves the sound off.
			assertEquals(0, notice.defaults & Notification.DEFAULT_SOUND);
		}
	}
}
