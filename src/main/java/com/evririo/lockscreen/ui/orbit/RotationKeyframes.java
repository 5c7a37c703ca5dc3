/*
 * Sets a child's rotation in degrees by linear interpolation over time-sorted keyframes;
 * addKeyframe maintains the TreeMap and its parallel arrays, and transformChild reads only the
 * arrays.
 */
package com.evririo.lockscreen.ui.orbit;

import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;

import java.util.TreeMap;

public class RotationKeyframes extends Transformer {

    private float[] keyTimes = new float[]{};

    private float[] mValues = new float[]{};

    private TreeMap<Float, Float> keyframes = new TreeMap<>();

    public RotationKeyframes(ChildContainer root) {
        super(root);
    }

    public RotationKeyframes addKeyframe(float time, float degrees){
        // A duplicate time replaces the earlier angle.
        keyframes.put(time, degrees);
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
        float prevT, currT, degree;
        for(;idx < keyTimes.length; idx++){
            if(progress < keyTimes[idx]){
                if(idx > 0) {
                    prevT = keyTimes[idx - 1];
                    currT = keyTimes[idx];
                    float prevValue = mValues[idx - 1];
                    float currValue = mValues[idx];
                    // With keys 0→0 and 1→90, progress 0.5 yields 45 degrees.
                    degree = prevValue + (progress - prevT) * (currValue - prevValue) /
                            (currT - prevT);
                } else {
                    // Before the first key time, the first angle is held.
                    degree =  mValues[idx];
                }
                child.setRotation(degree);
                return;
            }
        }
        // Reached when progress is at or beyond the last key; requires at least one keyframe.
        degree =  mValues[mValues.length - 1];
        child.setRotation(degree);
    }
}
