/*
 * Holds the login values the activity passes in, and shows page JavaScript only the token and the
 * mid, through the two @JavascriptInterface getters. The activity keeps this one object registered
 * and changes the values through the setters. After an account switch the page therefore reads the
 * new account from the same bridge.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.downjoy.Downjoy;

import org.apache.cordova.DroidGap;

/**
 * The page's "SdkJsOper" bridge: the signed-in account's token and mid.
 */
public class SdkJsOper {
	private DroidGap mGap;
	private WebView mAppView;
	private Context mContext;
	private String mDeviceID;
	private String mLoginType;
	private String mToken;
	private String mMid;
	private String mDirectUrl;
	private String mExtra;
	private Downjoy mDownjoy;
	private BgSoundPlayer mBgSoundPlayer;

	public SdkJsOper(DroidGap gap, WebView appView, Context context, String deviceID, String loginType,
			String token, String mid, String directurl, String extra, Downjoy downjoy, BgSoundPlayer bgSoundPlayer) {
		this.mGap = gap;
		this.mAppView = appView;
		this.mContext = context;
		mDeviceID = deviceID;
		mLoginType = loginType;
		mToken = token;
		mMid = mid;
		mDirectUrl = directurl;
		mExtra = extra;
		mDownjoy = downjoy;
		mBgSoundPlayer = bgSoundPlayer;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setMid(String mid) {
		mMid = mid;
	}

	@JavascriptInterface
	public String getToken() {
		return mToken;
	}

	@JavascriptInterface
	public String getMid() {
		return mMid;
	}
}
