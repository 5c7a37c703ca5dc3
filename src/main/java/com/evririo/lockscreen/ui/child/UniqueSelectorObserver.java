/*
 * Tracks a progress value for each registered child and keeps as selected the child with the
 * highest value, notifying the subclass of every live child after each update. Children are held
 * by weak references, so collected children stay as empty entries that are skipped.
 */
package com.evririo.lockscreen.ui.child;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.evririo.lockscreen.ui.utils.MutablePair;

public abstract class UniqueSelectorObserver {

    private final List<MutablePair<WeakReference<BaseChild>, Float>> children = new CopyOnWriteArrayList<>();
    /**
     * Starts as an entry with an empty referent and value 0, so hasSelected is false until some
     * child's progress rises above 0.
     */
    private MutablePair<WeakReference<BaseChild>, Float> selected = new MutablePair<>(new WeakReference<BaseChild>(null), 0f);

    public UniqueSelectorObserver() {
        children.add(selected);
    }

    public void register(BaseChild child) {
        children.add(new MutablePair<>(new WeakReference<>(child), 0f));
        child.setUniqueSelectorObserver(this);
    }

    public void updateProgress(BaseChild child, float progress) {
        for (MutablePair<WeakReference<BaseChild>, Float> pair : children) {
            if (pair.first().get() == child) {
                pair.setValue(progress);
            }
        }

        // selected moves only on a strictly higher value, so it ends at the largest and ties do
        // not displace it. Example: with A at 0.3 selected, setting B to 0.5 selects B; setting B
        // back to 0.1 returns to A.
        for (MutablePair<WeakReference<BaseChild>, Float> pair : children) {
            if (pair.getValue() > selected.getValue()) {
                selected = pair;
            }
        }

        for (MutablePair<WeakReference<BaseChild>, Float> pair : children) {
            if (pair.first().get() != null) {
                onChildChanged(pair.first().get());
            }
        }
    }

    public boolean hasSelected() {
        return selected != null && selected.first().get() != null;
    }

    public boolean isSelected(BaseChild child) {
        return selected != null && selected.first().get() == child;
    }

    /**
     * invoked for each live child after the progress has been updated
     *
     */
    protected abstract void onChildChanged(BaseChild child);
}
