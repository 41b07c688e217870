// Stand-in for the game platform's SDK (com.downjoy), which no registry serves: accounts are
// signed in by name on this device, payment always answers unpaid, and no floating icon is shown.
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
	private static final String NOBODY = "没有已登录的帐号";
	private static Downjoy instance;

	private LoginInfo account;
	private LogoutListener logoutListener;

	private Downjoy() {
	}

	public static Downjoy getInstance(Context context, String merchantId, String appId,
			String serverSeqNum, String appKey, final InitListener listener) {
		if (instance == null) {
			instance = new Downjoy();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitComplete();
			}
		});
		return instance;
	}

	public void openLoginDialog(Context context, final CallbackListener<LoginInfo> listener) {
		final EditText name = new EditText(context);
		name.setHint("帐号");
		new AlertDialog.Builder(context).setTitle("登录").setView(name).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String userName = name.getText().toString().trim();
						if (userName.isEmpty()) {
							listener.callback(2001, new LoginInfo(null, null, null, "请输入帐号"));
							return;
						}
						String umid = String.valueOf(userName.hashCode() & 0x7fffffff);
						account = new LoginInfo(umid, userName, UUID.randomUUID().toString(), null);
						listener.callback(2000, account);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(2002, new LoginInfo(null, null, null, "已取消登录"));
					}
				}).show();
	}

	public void logout(Context context) {
		if (account == null) {
			logoutListener.onLogoutError(NOBODY);
			return;
		}
		account = null;
		logoutListener.onLogoutSuccess();
	}

	public void openMemberCenterDialog(Context context) {
		String text = account == null ? NOBODY : new UserInfo(account, null).toString();
		new AlertDialog.Builder(context).setTitle("会员中心").setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public void getInfo(Context context, CallbackListener<UserInfo> listener) {
		if (account == null) {
			listener.callback(2001, new UserInfo(null, NOBODY));
		} else {
			listener.callback(2000, new UserInfo(account, null));
		}
	}

	public void openPaymentDialog(Context context, float money, String productName, String body,
			String transNo, String serverName, String playerName, CallbackListener<String> listener) {
		listener.callback(2001, "订单" + transNo + "（" + money + "元）未支付：此处不能付款");
	}

	public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
		new AlertDialog.Builder(activity).setTitle("退出游戏")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(2000, "exit");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(2002, "cancel");
					}
				}).show();
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void setInitLocation(int location) {
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	public void resume(Context context) {
	}

	public void pause() {
	}

	public void destroy() {
		instance = null;
	}
}
