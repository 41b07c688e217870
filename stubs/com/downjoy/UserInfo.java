// Stand-in for the game platform's SDK (com.downjoy), which no registry serves.
package com.downjoy;

public class UserInfo {
	private final LoginInfo account;
	private final String msg;

	UserInfo(LoginInfo account, String msg) {
		this.account = account;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "帐号：" + account.getUserName() + "，mid：" + account.getUmid();
	}
}
