/*
 * Bridges the web page to native audio and device helpers. GameActivity registers one instance as
 * a JavaScript interface and passes in a looping background player. Script can then play, stop or
 * query that track, replay a button click sound, read the device ID fixed at construction, and set
 * the system clipboard. stop releases the current player and swaps in a freshly created looping
 * one, so a later play starts the track again from its beginning.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.DroidGap;

public class BgSoundPlayer {
	private WebView mAppView;
	private DroidGap mGap;
	private MediaPlayer mPlayer=null;
	private Context mContext;
	private String mDeviceID=null;
	private MediaPlayer mClickSound=null;
	public BgSoundPlayer(DroidGap gap, WebView appView,MediaPlayer player,Context context,String deviceID) {
		this.mAppView = appView;
		this.mGap = gap;
		this.mPlayer=player;
		this.mContext=context;
		mDeviceID=deviceID;
		mClickSound= MediaPlayer.create(mContext, R.raw.button);
	}
	
	
	@JavascriptInterface
	public void clickSound(){
		try {
			if(mClickSound!=null){
			   mClickSound.stop();
			}
			// Stopping first and preparing again lets the same click sound restart from its
			// beginning on each call.
			mClickSound.prepare();
			mClickSound.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@JavascriptInterface
	public void play(){
		 try {
			mPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer.start(); 
	}
	
	@JavascriptInterface
	public void stop(){
	   mPlayer.stop();
       mPlayer.reset();
       mPlayer.release();
       try {
		mPlayer = MediaPlayer.create(mContext, R.raw.back2);
	    mPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
			mPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}
	

	@JavascriptInterface
	public String getDeviceID(){
		return mDeviceID;		
	}
	/**
	 * 设置系统剪贴板
	 * 
	 * @param code
	 */
	@JavascriptInterface
	public void setClipboard(String code) {

		ClipboardManager clip = (ClipboardManager) mGap
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(code);

	}
}
