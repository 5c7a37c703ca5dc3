/*
 * Produces a random order of weighted items in which each draw picks among the remaining items
 * with probability proportional to weight. The winner is then removed, so no item repeats. The
 * constructor filters the entries, and drain alternates pickRandom and remove until the list is
 * empty. mTotalWeight holds the sum of the remaining weights, and pickRandom draws against it.
 */
package com.evririo.lockscreen.notifications;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Randomly selects items based on their weight. This type of picker is not
 * thread-safe and does not support re-use.
 * Once each item is picked once all the content is drained.
 * The item pickup is non repeating. If we picked one item randomly we
 * will not pick it up again.
 *
 */
public class WeightedRandomPicker<E extends WeightedRandomPicker.Weighted>
 {
    /**
     * Implemented by classes wishing to be picked randomly by the picker.
     */
    public interface Weighted {
        int getWeight();
    }

    private final List<E> mEntries = new ArrayList<E>();
    private E mSelected = null;
    private int mTotalWeight = 0;
    private final Random random = new Random();

    public WeightedRandomPicker(List<E> entries) {
        for (E entry: entries) {
            addEntry(entry);
        }
    }

    /**
     * Adds a new item to the selection.
     *
     * @param entry to add, if the object is null it's not added
     */
    private void addEntry(final @NonNull E entry) {
        // Null entries and non-positive weights are dropped: weights 3, 0 and 2 keep two entries
        // with a total of 5. This keeps the argument of nextInt positive.
        if (entry != null && entry.getWeight() > 0) {
            mTotalWeight += entry.getWeight();
            mEntries.add(entry);
        }
    }

    /**
     * Return the list of all items sorted as they were picked,
     * after calling this method all the items are removed from
     * the elements list.
     * @return list of items sorted as they were picked
     */
    public List<E> drain(){
        List<E> result = new ArrayList<E>();
        // pickRandom sets mSelected and remove relies on it, so the two must always run in this
        // order.
        while(hasNext()){
            result.add(pickRandom());
            remove();
        }
        return result;
    }

    /**
     * Picks a random item from the selection.
     *
     * @return A random item from the selection.
     */
    private E pickRandom() {
        // The cumulative walk maps the target to an entry. With weights 3 and 2, targets 0 to 2
        // pick the first and 3 to 4 pick the second, giving 3/5 against 2/5.
        final int target = random.nextInt(mTotalWeight);
        int temp = 0;
        for (E entry : mEntries) {
            temp += entry.getWeight();

            if (temp > target) {
                mSelected = entry;
                break;
            }
        }

        return mSelected;
    }

    /**
     * Check if there is more items in the selection.
     *
     * @return true if there is more elements, false otherwise
     */
    private boolean hasNext() {
        return !mEntries.isEmpty();
    }

    /**
     * Removes the latest item that was picked from the selection.
     */
    private void remove() {
        // getWeight must return the same value as when the entry was added, or the total drifts
        // from the sum of the remaining weights.
        mTotalWeight -= mSelected.getWeight();
        // List.remove(Object) uses equals and removes only the first matching entry.
        mEntries.remove(mSelected);
    }
}
