/*
 * Prints what a user would see instead of asserting it: the launcher activity's class, and the
 * login dialog's title, hint and buttons. After -Dlogin it also prints any toast, the page URL,
 * the two bridges and every button on screen.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app under Robolectric through its launcher intent and prints what is
 * on screen. With -Dlogin=NAME it signs in with NAME and prints the page and its bridges.
 * Run by the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameRun game = new GameRun();
		System.out.println("started: " + game.activity.getClass().getName());
		AlertDialog dialog = GameRun.dialog();
		// The cast to EditText relies on the SDK stub's login dialog using an EditText as its
		// view.
		System.out.println("dialog on screen: " + shadowOf(dialog).getTitle()
				+ " [" + ((EditText) shadowOf(dialog).getView()).getHint() + "]"
				+ " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]"
				+ " [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");

		String login = System.getProperty("login");
		if (login == null) {
			System.out.println("(sign in with -Dlogin=NAME)");
			return;
		}
		GameRun.login(login);
		// This is null when the login showed no toast, as after a successful login; an empty name
		// prints the onError text.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("alert: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("web view loaded: " + shadowOf(game.webView()).getLastLoadedUrl());
		for (String name : new String[] {"BgsoundPlayer", "SdkJsOper"}) {
			Object bridge = game.bridge(name);
			// A missing bridge prints none instead of failing the run.
			System.out.println("bridge " + name + ": " + (bridge == null ? "none" : bridge.getClass().getSimpleName()));
		}
		printButtons(game.activity.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("button: " + ((Button) view).getText());
		}
		// The instanceof test sits in the loop condition, so a plain view ends the loop before any
		// cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printButtons(((ViewGroup) view).getChildAt(i));
		}
	}
}
