/*
 * Callbacks for ring gestures that each return a boolean; PageManager implements them by
 * forwarding each call to its currently selected page.
 */
package com.evririo.lockscreen.ui;

public interface RingListener {
	boolean onRingFling(float downX, float downY, float moveX,
                        float moveY, int direction);
	boolean onRingMove(int x, int y);
	boolean onRingUp(int x, int y);
	boolean onRingDown(int x, int y);
	boolean onRingScroll(float downX, float downY, float moveX, float moveY); 
}
