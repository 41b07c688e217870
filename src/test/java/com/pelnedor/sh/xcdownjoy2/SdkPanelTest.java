/*
 * Taps the SDK panel buttons by view id, with and without a login, and reads the stub's answers
 * from toasts and dialogs. The logout tests check two cases. Logging in again with the same name
 * keeps the bridge token and the page. A new name updates the same SdkJsOper object and reloads
 * index2.html.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SDK panel (layout main) under the game page, and the logout / account switch. */
@RunWith(RobolectricTestRunner.class)
public class SdkPanelTest {
	private static final String INDEX2 = "file:///android_asset/www/index2.html";

	private static String mid(String name) {
		// This is the stub's mid rule: hashCode with the sign bit masked off.
		return String.valueOf(name.hashCode() & 0x7fffffff);
	}

	private static void click(GameRun game, int id) {
		game.activity.findViewById(id).performClick();
		GameRun.idle();
	}

	/** Marks the page on screen, so that a reload of index2.html shows. */
	private static void markPage(GameRun game) {
		// Loads about:blank so that the last loaded URL shows whether the activity loaded
		// index2.html again afterwards.
		game.webView().loadUrl("about:blank");
	}

	@Test
	public void loginButtonOpensLoginDialogAgainAfterCancel() throws Exception {
		GameRun game = new GameRun();
		AlertDialog first = GameRun.dialog();
		GameRun.press(first, DialogInterface.BUTTON_NEGATIVE);
		click(game, R.id.login);
		// The login button gives a new dialog object, not the cancelled one shown again.
		assertNotSame(first, GameRun.dialog());
		assertTrue(GameRun.dialog().isShowing());
		GameRun.login("wusong");
		assertEquals(INDEX2, shadowOf(game.webView()).getLastLoadedUrl());
	}

	@Test
	public void userInfoAlertsAccountOrError() throws Exception {
		GameRun game = new GameRun();
		click(game, R.id.get_info);
		// Before any login, the stub's getInfo answers 2001 with its no-account message, which the
		// activity shows after onError:.
		assertEquals("onError:没有已登录的帐号", ShadowToast.getTextOfLatestToast());
		GameRun.login("wusong");
		click(game, R.id.get_info);
		assertEquals("帐号：wusong，mid：" + mid("wusong"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberCentreShowsAccount() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("wusong");
		click(game, R.id.info);
		assertEquals("会员中心", shadowOf(GameRun.dialog()).getTitle().toString());
		assertEquals("帐号：wusong，mid：" + mid("wusong"), shadowOf(GameRun.dialog()).getMessage().toString());
	}

	@Test
	public void paymentEndsUnpaid() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("wusong");
		click(game, R.id.pay_1);
		String alert = ShadowToast.getTextOfLatestToast();
		// The stub writes transNo right after 订单, and the float 0.01 prints as 0.01. The
		// activity's order number must therefore be ten digits followed by 测试.
		assertTrue(alert, alert.matches("onError:订单\\d{10}测试（0\\.01元）未支付.*"));
	}

	@Test
	public void logoutThenSameAccountKeepsPage() throws Exception {
		GameRun game = new GameRun();
		click(game, R.id.logout);
		// With no account, the stub reports the logout through onLogoutError, and the activity
		// shows the message after 注销失败：.
		assertEquals("注销失败：没有已登录的帐号", ShadowToast.getTextOfLatestToast());
		GameRun.login("wusong");
		SdkJsOper sdk = (SdkJsOper) game.bridge("SdkJsOper");
		String token = sdk.getToken();
		markPage(game);
		click(game, R.id.logout);
		assertEquals("正在注销", ShadowToast.getTextOfLatestToast());
		GameRun.login("wusong");
		// The stub hands out a fresh random token at every login. An unchanged bridge token shows
		// that the activity kept the old one when the mid matched.
		assertEquals("帐号未切换", ShadowToast.getTextOfLatestToast());
		assertEquals(token, sdk.getToken());
		assertEquals("about:blank", shadowOf(game.webView()).getLastLoadedUrl());
	}

	@Test
	public void logoutThenAnotherAccountUpdatesBridgeAndReloads() throws Exception {
		GameRun game = new GameRun();
		GameRun.login("wusong");
		SdkJsOper sdk = (SdkJsOper) game.bridge("SdkJsOper");
		String token = sdk.getToken();
		markPage(game);
		click(game, R.id.logout);
		GameRun.login("songjiang");
		assertEquals(mid("songjiang"), sdk.getMid());
		assertNotEquals(token, sdk.getToken());
		assertEquals(INDEX2, shadowOf(game.webView()).getLastLoadedUrl());
	}
}
