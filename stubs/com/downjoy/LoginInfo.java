// Stand-in for the game platform's SDK (com.downjoy), which no registry serves.
package com.downjoy;

public class LoginInfo {
	private final String umid, userName, token, msg;

	LoginInfo(String umid, String userName, String token, String msg) {
		this.umid = umid;
		this.userName = userName;
		this.token = token;
		this.msg = msg;
	}

	public String getUmid() {
		return umid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getMsg() {
		return msg;
	}
}
