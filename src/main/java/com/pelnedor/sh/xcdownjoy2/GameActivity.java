/*
 * Hosts the game in a Cordova web view and runs a Downjoy SDK login flow around it. onCreate sets
 * up a full-screen splash layout and starts Cordova, then initializes the SDK, whose init callback
 * opens the login dialog. A successful login records the member id and starts the notice service
 * if it isn't already running. It then creates the looping background player, registers
 * BgSoundPlayer and SdkJsOper as JavaScript interfaces, loads index2.html and checks for updates.
 * A logout reopens the login dialog and reloads the page only when a different account signs in.
 * Exit paths stop the music and call the page's clearAllIntervals() before finishing.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.InitListener;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.UserInfo;
import com.downjoy.util.Util;

import java.util.List;

import org.apache.cordova.DroidGap;

public class GameActivity extends DroidGap implements View.OnClickListener {

	private static final String appId = "YOUR_APP_ID"; 
	private static final String serverSeqNum = "5";
	private static final String merchantId = "YOUR_MERCHANT_ID";
	private static final String appKey = "YOUR_APP_KEY"; 
	
	
	
	private Downjoy downjoy;
	private String loginType, directurl;
	private String mid;
	private String ucid, sid;
	private BgSoundPlayer bgSoundPlayer;
	private SdkJsOper sdkJsOper;
	private Context context;
	private MediaPlayer player = null;
	private Context mContext;
	private DroidGap mGap;
	private UpdateManger mUpdateManager;
    
	private long m_dwSplashTime =3*1000;//ms
	private boolean m_bPaused = false;
	private boolean m_bSplashActive = true;
	private final int SPLASH_DISPLAY_LENGHT = 2000;

	  /**
	   * Only a long press of Back is consumed here, where it opens a confirm dialog; short presses
	   * and every other key go to the superclass.
	   */
	  public boolean dispatchKeyEvent(KeyEvent event){ 
			int keyCode = event.getKeyCode(); 
			boolean  b=false;
			switch(keyCode){ 
				case KeyEvent.KEYCODE_BACK:
				if (event.isLongPress()) { // 判断是不是长按 
					new AlertDialog.Builder(this)
					.setTitle("退出游戏").setMessage("确定退出红颜水浒2？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								
								}
							})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                // Confirming stops the background sound and clears the page's
				                // intervals before finishing, then System.exit ends the whole
				                // process.
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	if(bgSoundPlayer != null){
				                		bgSoundPlayer.stop();
				                	}   			
				        			sendJavascript("clearAllIntervals()");
									finish();
									System.exit(0);
				                }
				            }).show();
						b=true;       
				}else{
					b=super.dispatchKeyEvent(event);
				}	
				break;
				default:
					b=super.dispatchKeyEvent(event);				
			}
			return b;
			
		  }
		  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        this.mContext=this;
        this.mGap=this;
        // The window flags and the no-title feature are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.splashscreen1);

        this.setTitle("红颜水浒2");

		// init() sets up the Cordova appView and root that the next two lines use, and the main
		// layout is then inflated into that root.
		init();
		context=this.appView.getContext();       
		getLayoutInflater().inflate(R.layout.main, root);
		
		// 初始化
		initDownjoy();
	}

	private void initDownjoy() {
		// The SDK is created from the merchant, app and server values above, and its init callback
		// opens the login dialog, so the player is prompted as soon as the SDK is ready.
		downjoy = Downjoy.getInstance(mContext, merchantId, appId, serverSeqNum,
				appKey, new InitListener() {
					@Override
					public void onInitComplete() {
						downjoyLogin();

					}
				});

		downjoy.showDownjoyIconAfterLogined(true);

		// 4: 浮动图标初始位置
		downjoy.setInitLocation(4);

		// A successful logout reopens the login dialog through downjoyLogout, while a failed one
		// only shows the error message.
		downjoy.setLogoutListener(new LogoutListener() {
					@Override
					public void onLogoutSuccess() {
						downjoyLogout();
					}

					@Override
					public void onLogoutError(String msg) {
						Util.alert(GameActivity.this, "注销失败：" + msg);
					}

				});

	}

	

	/**
	 * onResume()中调用 Downjoy的resume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (downjoy != null) {
			downjoy.resume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downjoy != null) {
			downjoy.pause();
		}		
		
	}

	@Override
	public void onDestroy() {
       // Sound is stopped and page timers are cleared before the superclass teardown; the SDK is
       // then destroyed and System.exit ends the process.
       if(bgSoundPlayer != null){
    		bgSoundPlayer.stop();
    	}   			
	    sendJavascript("clearAllIntervals()");
		super.onDestroy();		
		if (downjoy != null) {
			downjoy.destroy();
			downjoy = null;
		}
        
		System.exit(0);
	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the superclass key-up handling, so a key
		// release does nothing here.
		return false;
		
	
	}

	@Override
	public void onClick(View v) {
		// Routes taps on views with these ids to the SDK; the two payment ids open the payment
		// dialog with amounts 0 and 0.01.
		switch (v.getId()) {
		case R.id.login:
			downjoyLogin();
			break;
		case R.id.info:
			downjoy.openMemberCenterDialog(mContext);
			break;
		case R.id.pay_0:
			downjoyPayment(0f);
			break;
		case R.id.pay_1:
			downjoyPayment(0.01f);
			break;
		case R.id.get_info:
			downjoyInfo();
			break;
		case R.id.logout:
			downjoy.logout(mContext);
			break;
		}
	}

	/**
	 * 获取用户信息，若已登录，则返回用户信息
	 */
	private void downjoyInfo() {
		if (downjoy != null) {
			// Status 2000 shows the returned user info and status 2001 shows its message; any
			// other status is ignored.
			downjoy.getInfo(mContext, new CallbackListener<UserInfo>() {
				
				@Override
				public void callback(int status, UserInfo data) {
					if (status == 2000) {
						Util.alert(mContext, data.toString());
					} else if (status == 2001) {
						Util.alert(getBaseContext(), "onError:" + data.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 打开支付窗口
	 * 
	 * @param money
	 *            游戏虚拟币价格
	 */
	private void downjoyPayment(float money) {
		if (downjoy != null) {
			String productName = "测试商品"; // 商品名
			// The body and the order number each get a fresh random string from getRandString, so
			// every opening of the dialog carries a new ten-digit order number.
			String body = getRandString(); // 商品信息
			String transNo = getRandString(); // 订单号
			String serverName = "Serer001";
			String playerName = "Player001"; // 玩家角色名
			downjoy.openPaymentDialog(mContext, money, productName, body, transNo,
					serverName, playerName, new CallbackListener<String>() {

						@Override
						public void callback(int status, String data) {
							if (status == 2000) {
								Util.alert(mContext, "payment success! \n data:" + data);
							} else if (status == 2001) {
								Util.alert(mContext, "onError:" + data);
							}
						}
					});
		}

	}

	/**
	 * 弹出登陆窗口<br>
	 */
	private void downjoyLogout() {
		if (downjoy != null) {
			Util.alert(mContext, "正在注销");
			// This relies on downjoyLogin having succeeded first, because the callback compares
			// against mid and updates sdkJsOper.
			downjoy.openLoginDialog(mContext, new CallbackListener<LoginInfo>() {

				@Override
				public void callback(int status, LoginInfo data) {
					if (status == 2000 && data != null) {
						String mid1 = data.getUmid();
						// Signing in again with the same member id leaves the page as it is. A
						// different id hands the new token and id to SdkJsOper and reloads
						// index2.html, so the page starts over as that account.
						if(mid.equals(mid1)){
							//mid相同，不予再次登录
							Util.alert(mContext, "帐号未切换");
						}else{
							mid =data.getUmid();
							sdkJsOper.setToken(data.getToken());
							sdkJsOper.setMid(data.getUmid());
							GameActivity.this
							.loadUrl("file:///android_asset/www/index2.html");
						}

					} else if (status == 2001 && data != null) {
						Util.alert(mContext, "注销失败");

					} else if (status == 2002 && data != null) {
						Util.alert(mContext, data.getMsg());
						
					}
				}
			});
		}
	}
	
	private void downjoyLogin() {
		if (downjoy != null) {
			downjoy.openLoginDialog(this, new CallbackListener<LoginInfo>() {

				@Override
				public void callback(int status, LoginInfo data) {
					if (status == 2000 && data != null) {
						// This local mid shadows the field, so the field is set explicitly through
						// GameActivity.this.
						String mid=data.getUmid();
						String token=data.getToken();
						GameActivity.this.mid=mid;
						
						String mDeviceID = Settings.Secure.getString(GameActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
						// The running-service check by class name keeps repeated logins from
						// sending the notice service another start.
						if(!isServiceRunning(context, HyshNotice2Service.class.getName())){
							//启动Service
					    	Intent hyshNotice2Intent = new Intent(getBaseContext(), HyshNotice2Service.class);
							hyshNotice2Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startService(hyshNotice2Intent);
						}

				    	ConnectivityManager mConnectivity;
				        mConnectivity = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
				        mUpdateManager=new UpdateManger(GameActivity.this
								,context,mConnectivity);
				        
						player = MediaPlayer.create(context, R.raw.back2);
				        player.setLooping(true);
				    	// JavaScript is enabled and both interfaces are registered before
				    	// index2.html is loaded, so the page reaches them under the names
				    	// BgsoundPlayer and SdkJsOper.
				    	appView.getSettings().setJavaScriptEnabled(true);
				    	bgSoundPlayer = new BgSoundPlayer(mGap,appView,player,context,mDeviceID);
				    	appView.addJavascriptInterface(bgSoundPlayer, "BgsoundPlayer");
				    	sdkJsOper = new SdkJsOper(mGap,appView,context,mDeviceID,loginType, token, mid, directurl, null,downjoy,bgSoundPlayer);
				    	appView.addJavascriptInterface(sdkJsOper, "SdkJsOper");
				    	
				    	// increase the timeout to 120 seconds (120 * 1000)
				    	int loadUrlTimeoutValue = 1000*120;
				    	setIntegerProperty("loadUrlTimeoutValue", loadUrlTimeoutValue);
				    	// 取得指定路径中的文件
				       	GameActivity.this.loadUrl("file:///android_asset/www/index2.html");
				       	mUpdateManager.checkUpdateInfo();
						

					} else if (status == 2001 && data != null) {
						Util.alert(mContext, "onError:" + data.getMsg());

					} else if (status == 2002 && data != null) {
						Util.alert(mContext, data.getMsg());
					}
				}
			});
		}
	}
	
	/**
	 * 弹出退出窗口，供游戏退出时使用
	 */
	private void downjoyExit() {
		if (downjoy != null) {
			downjoy.openExitDialog(this, new CallbackListener<String>() {

				@Override
				public void callback(int status, String data) {
					//玩家成功通过游戏的退出界面退出游戏
					if(2000 == status){
						// Unlike the Back dialog, this path calls finish without System.exit;
						// onDestroy then runs its own cleanup, which ends with System.exit.
						if(bgSoundPlayer != null){
			                 bgSoundPlayer.stop();
			    	    }   			
			    	    sendJavascript("clearAllIntervals()");
						finish();
					}else if(2002 == status){
						Util.alert(getBaseContext(), "cancel exit "+data);
						//玩家取消退出	
					}
				}
			});
		}
	}

	/**
	 * Builds ten random decimal digits, each (int)(Math.random()*10) in 0–9 (for example 0.73
	 * gives 7), and appends a fixed suffix; digits can repeat, so two calls may match.
	 */
	private static String getRandString() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			b.append((int) (Math.random() * 10));
		}
		return b.toString() + "测试";
	}
	
	/**
	 * 判断服务是否开启
	 * @return
	 */
	 private boolean isServiceRunning(Context mContext,String className) {
		  boolean isRunning = false;
		  ActivityManager activityManager = (ActivityManager)
		mContext.getSystemService(Context.ACTIVITY_SERVICE);
		  // getRunningServices(30) returns at most 30 entries, so only those are searched. An
		  // empty list returns false at once; otherwise the first class-name match ends the loop.
		  List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(30);
		  if (!(serviceList.size()>0)) {
		   return false;
		  }
		  for (int i=0; i<serviceList.size(); i++) {		  
			   if (serviceList.get(i).service.getClassName().equals(className)) {
			    isRunning = true;
			    break;
			   }
		  }
		  return isRunning;
	 }
	 
	 /**
	  * Returns true as soon as any network the manager reports is CONNECTED; a null manager or a
	  * null array gives false.
	  */
	 boolean isNetworkAvailable(Context context,ConnectivityManager mConnectivity) {
			if (mConnectivity != null) {
				NetworkInfo[] info = mConnectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}

				}
			}
			return false;
		}

		/**
		 * 判断是否有网络连接
		 *	wifi网络连接
		 * @param context
		 * @return
		 */
		private boolean isWifiConnected(Context context, ConnectivityManager mConnectivity) {
			// CONNECTING counts as connected here, so this can return true before Wi-Fi traffic is
			// possible.
			NetworkInfo.State mWifi = mConnectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (mWifi == NetworkInfo.State.CONNECTED
					|| mWifi == NetworkInfo.State.CONNECTING) {
				return true;
			}
			return false;
		}
}
