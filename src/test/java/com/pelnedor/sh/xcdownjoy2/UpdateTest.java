/*
 * Serves the version file and an APK from StandInServer, logs in to trigger the check, and follows
 * the dialogs to the installer intent. Worker threads post to the main looper, so the waits idle
 * it between sleeps.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check that login starts, against a stand-in of the update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after about 10 seconds; the asserts that follow report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			GameRun.idle();
		}
	}

	@Test
	public void newerVersionDownloadsUnderProgressAndStartsInstaller() throws Exception {
		byte[] apk = new byte[100000];
		// Seed 7 makes the bytes repeatable. 100000 bytes need several 8192-byte reads, so the
		// progress bar moves more than once.
		new Random(7).nextBytes(apk);
		// The server answers 2 here, which offers an update, and 1 in the next test, which does
		// not, so the installed versionCode must be 1.
		try (StandInServer server = new StandInServer()
				.serve("/apkversion.txt", query -> "2\n".getBytes())
				.serve("/xcdownjoy2.apk", query -> apk)) {
			GameRun game = new GameRun();
			GameRun.login("linchong");
			await(() -> "软件更新".equals(String.valueOf(shadowOf(GameRun.dialog()).getTitle())));
			GameRun.press(GameRun.dialog(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog download = GameRun.dialog();
			assertEquals("正在下载", shadowOf(download).getTitle().toString());
			ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress);
			await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);

			Intent install = shadowOf(game.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			// After the last read the bar shows 100000 * 100 / 100000 = 100.
			assertEquals(100, progress.getProgress());
			assertFalse(download.isShowing());
		}
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		try (StandInServer server = new StandInServer().serve("/apkversion.txt", query -> "1".getBytes())) {
			GameRun game = new GameRun();
			GameRun.login("linchong");
			await(() -> !server.requests.isEmpty());
			// Half a second more lets the worker parse and compare, so any dialog it posted would
			// already be queued when the looper is idled.
			Thread.sleep(500);
			GameRun.idle();
			assertEquals("登录", shadowOf(GameRun.dialog()).getTitle().toString());
			assertNull(shadowOf(game.activity).peekNextStartedActivity());
		}
	}
}
