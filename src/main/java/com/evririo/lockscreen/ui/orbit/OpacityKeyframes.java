/*
 * Sets a child's opacity from time/opacity keyframes, interpolating linearly between neighbours at
 * the given progress. addKeyframe keeps a TreeMap as the source and rebuilds two parallel arrays
 * that transformChild scans.
 */
package com.evririo.lockscreen.ui.orbit;

import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;

import java.util.TreeMap;

public class OpacityKeyframes extends Transformer {

    private float[] keyTimes = new float[]{};

    private int[] opacityValues = new int[]{};

    private TreeMap<Float, Integer> keyframes = new TreeMap<>();

    public OpacityKeyframes(ChildContainer root) {
        super(root);
    }

    public OpacityKeyframes addKeyframe(float time, int opacity){
        // A repeated time overwrites its opacity; rebuilding from the TreeMap keeps the arrays in
        // ascending time order.
        keyframes.put(time, opacity);
        keyTimes = new float[keyframes.size()];
        opacityValues = new int[keyTimes.length];
        int c = 0;
        for (Float key : keyframes.keySet()) {
            keyTimes[c] = key;
            opacityValues[c] = keyframes.get(key);
            c++;
        }
        return this;
    }

    @Override
    public void transformChild(int index, BaseChild child, float progress) {
        int idx = 0;
        float prevT, currT;
        int opacity;
        for(;idx < keyTimes.length; idx++){
            // Finds the first key strictly after progress; with keys 0→0 and 0.5→255, progress
            // 0.25 gives 127 after the int cast.
            if(progress < keyTimes[idx]){
                if(idx > 0) {
                    prevT = keyTimes[idx - 1];
                    currT = keyTimes[idx];
                    int startOpacity = opacityValues[idx - 1];
                    int endOpacity = opacityValues[idx];
                    opacity = (int)(startOpacity + (progress - prevT) * (endOpacity - startOpacity) /
                            (currT - prevT));
                } else {
                    opacity =  opacityValues[idx];
                }
                child.setOpacity(opacity);
                return;
            }
        }
        // Progress at or past the last key holds its value; at least one keyframe must exist for
        // this index to be valid.
        opacity =  opacityValues[opacityValues.length - 1];
        child.setOpacity(opacity);
    }
}
