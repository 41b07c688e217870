/*
 * Drives GameActivity through GameRun as a user would: launch it, answer the SDK stub's login
 * dialog, then inspect what the activity started, loaded and registered on its WebView. Each test
 * builds its own GameRun, which also resets the SDK singleton, so no account carries over from one
 * test to the next.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startOpensFullScreenWebViewAndLoginDialog() throws Exception {
		GameRun game = new GameRun();
		assertTrue(game.activity instanceof GameActivity);
		assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(game.webView());
		assertTrue(GameRun.dialog().isShowing());
		// This is the SDK stub's login dialog, already on screen after setup with no tap.
		assertEquals("登录", shadowOf(GameRun.dialog()).getTitle().toString());
	}

	@Test
	public void loginStartsServiceAndLoadsPageWithBridges() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("linchong");
		Intent service = shadowOf(game.activity).getNextStartedService();
		assertEquals(HyshNotice2Service.class.getName(), service.getComponent().getClassName());
		assertEquals("file:///android_asset/www/index2.html", shadowOf(game.webView()).getLastLoadedUrl());
		// The activity writes its load timeout into its own intent; 0 here would mean the extra is
		// missing.
		assertEquals(120000, game.activity.getIntent().getIntExtra("loadurltimeoutvalue", 0));
		assertTrue(game.bridge("BgsoundPlayer") instanceof BgSoundPlayer);
		SdkJsOper sdk = (SdkJsOper) game.bridge("SdkJsOper");
		// The stub's mid is the name's hashCode with the sign bit cleared, so it is never
		// negative: a hash of -5 would give 2147483643.
		assertEquals(String.valueOf("linchong".hashCode() & 0x7fffffff), sdk.getMid());
		assertNotNull(sdk.getToken());
	}

	@Test
	public void loginWithEmptyNameAlertsError() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("");
		// The stub answers an empty name with status 2001 and the message 请输入帐号. The activity
		// shows that message as a toast after onError: and loads no page.
		assertEquals("onError:请输入帐号", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(game.webView()).getLastLoadedUrl());
	}

	@Test
	public void cancelledLoginAlertsMessage() throws Exception {
		GameRun game = new GameRun();
		GameRun.press(GameRun.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(game.webView()).getLastLoadedUrl());
	}

	@Test
	public void bgsoundPlayerBridgePlaysStopsAndCopies() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("linchong");
		BgSoundPlayer player = (BgSoundPlayer) game.bridge("BgsoundPlayer");
		// clickSound and play need the MediaPlayer media info that GameRun sets up.
		player.clickSound();
		player.play();
		assertTrue(player.isPlaying());
		player.stop();
		assertFalse(player.isPlaying());
		assertEquals(GameRun.DEVICE_ID, player.getDeviceID());
		player.setClipboard(player.getDeviceID());
		ClipboardManager clip = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(GameRun.DEVICE_ID, clip.getText().toString());
	}

	@Test
	public void longPressBackAsksToExitAndCancelKeepsGame() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("linchong");
		// A repeat count of 1 with FLAG_LONG_PRESS is how a held back key arrives; the other
		// arguments are zeros.
		KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0,
				KeyEvent.FLAG_LONG_PRESS);
		assertTrue(game.activity.dispatchKeyEvent(longPress));
		AlertDialog exit = GameRun.dialog();
		// This message comes from the activity's own dialog: the stub's exit dialog has the title
		// 退出游戏 and no message.
		assertEquals("确定退出红颜水浒2？", shadowOf(exit).getMessage().toString());
		GameRun.press(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(game.activity.isFinishing());
	}
}
