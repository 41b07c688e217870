// Stand-in for the game platform's SDK (com.downjoy), which no registry serves.
package com.downjoy;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
