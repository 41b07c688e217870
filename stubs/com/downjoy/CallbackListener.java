// Stand-in for the game platform's SDK (com.downjoy), which no registry serves.
package com.downjoy;

public interface CallbackListener<T> {
	void callback(int status, T data);
}
