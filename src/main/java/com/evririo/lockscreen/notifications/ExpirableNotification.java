/*
 * A notification that can be expired, selected, named, and can save its state into a Bundle.
 */
package com.evririo.lockscreen.notifications;

import android.os.Bundle;

public interface ExpirableNotification {

	public boolean isExpired();
	public void expire();
	public void saveState(Bundle outState);
	public void setSelected(boolean isSelected);
	public String getName();
}
