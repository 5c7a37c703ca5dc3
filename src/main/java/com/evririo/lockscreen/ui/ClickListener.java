package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * Told when a drawn child is tapped.
 */
public interface ClickListener {
    void onClick(BaseChild child);
}
