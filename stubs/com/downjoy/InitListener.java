// Stand-in for the game platform's SDK (com.downjoy), which no registry serves.
package com.downjoy;

public interface InitListener {
	void onInitComplete();
}
