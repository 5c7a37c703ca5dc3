/*
 * Drag callback, given the child, the phase and the coordinates.
 */
package com.evririo.lockscreen.ui.child;

public interface IOnDragListener {
    public static enum DragEvent {
        BeginDrag,
        Drag,
        EndDrag
    }

    public void onDrag(BaseChild child, DragEvent event, int x, int y);
}
