/*
 * Every test starts here the same way: a fixed ANDROID_ID, a reset SDK singleton, then the
 * launcher activity built through resume. The static helpers find the latest dialog, press its
 * buttons and then run the main looper. That last step is needed because the SDK stub and the
 * activity post their callbacks there.
 */
package com.pelnedor.sh.xcdownjoy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.downjoy.Downjoy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the game as its launcher does and answers the SDK's login dialog: for the tests and the start. */
class GameRun {
	/**
	 * Tests compare this with what the app reads from ANDROID_ID and sends as deviceid.
	 */
	static final String DEVICE_ID = "a1b2c3d4e5f60718";

	final Activity activity;

	GameRun() throws Exception {
		// The host's part: Robolectric's MediaPlayer needs media info to create a player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		// A fresh SDK instance, with nobody signed in.
		Downjoy.getInstance(app, "", "", "", "", () -> { }).destroy();
		// The SDK reset just above matters because getInstance keeps one static Downjoy per JVM
		// and destroy clears it. The activity's own getInstance during setup therefore creates one
		// with no account left from an earlier test.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(type, launch).setup().get();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types name into the login dialog on screen and presses OK. */
	static void login(String name) {
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	WebView webView() {
		// The search is depth-first from the decor view: the first WebView in child order wins,
		// and null comes back when there is none.
		return find(activity.getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	Object bridge(String name) {
		// Gives null when nothing was registered under that name, which StartExample prints as
		// none.
		return shadowOf(webView()).getJavascriptInterface(name);
	}
}
