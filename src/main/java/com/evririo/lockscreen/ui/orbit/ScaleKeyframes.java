/*
 * Applies a uniform scale to a child from time-sorted keyframes, interpolating linearly between
 * the two keys around the progress value and holding the end values outside them.
 */
package com.evririo.lockscreen.ui.orbit;

import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;

import java.util.TreeMap;

public class ScaleKeyframes extends Transformer {

    private float[] keyTimes = new float[]{};

    private float[] mValues = new float[]{};

    private TreeMap<Float, Float> keyframes = new TreeMap<>();

    public ScaleKeyframes(ChildContainer root) {
        super(root);
    }

    public ScaleKeyframes addKeyframe(float time, float scale){
        // Rebuilding both arrays on every add keeps them aligned and sorted; a duplicate time
        // overwrites its scale.
        keyframes.put(time, scale);
        keyTimes = new float[keyframes.size()];
        mValues = new float[keyTimes.length];
        int c = 0;
        for (Float key : keyframes.keySet()) {
            keyTimes[c] = key;
            mValues[c] = keyframes.get(key);
            c++;
        }
        return this;
    }

    @Override
    public void transformChild(int index, BaseChild child, float progress) {
        int idx = 0;
        float prevT, currT, prevValue, currValue;
        for(;idx < keyTimes.length; idx++){
            if(progress < keyTimes[idx]){
                if(idx > 0) {
                    prevT = keyTimes[idx - 1];
                    currT = keyTimes[idx];
                    prevValue = mValues[idx - 1];
                    currValue = mValues[idx];
                    // With keys 0→1 and 0.4→1.5, progress 0.2 gives 1.25 on both axes.
                    float scale = prevValue + (progress - prevT) * (currValue - prevValue) /
                            (currT - prevT);
                    child.setScale(scale, scale);
                } else {
                    // Before the first key time, the first scale applies.
                    child.setScale(mValues[idx], mValues[idx]);
                }
                return;
            }
        }
        // Progress at or past the last key holds the last scale; at least one keyframe must exist
        // for this index to be valid.
        currValue =  mValues[mValues.length - 1];
        child.setScale(currValue, currValue);
    }
}
