package com.evririo.lockscreen.ui;

import android.view.animation.Interpolator;

/**
 * Elastic interpolator: a quadratic ease-in up to 0.4, followed by a damped
 * sine oscillation that settles at 1.
 */
public class ElasticInterpolator implements Interpolator {
    //Externalize form-factor control
    private float scale;

    public ElasticInterpolator(float scale){
        this.scale = scale;
    }

    public ElasticInterpolator(){
        this(1.0f);
    }

    @Override
    public float getInterpolation(float n) {
            // Returns exactly 1 at the end. The formula alone only comes close to 1.
            if (n == 1.0f)
                return 1f;
        
            if (n > 0.4f)
                return (float) ( ( 4 * scale * Math.sin ( (Math.pow(n, 2.3) - 0.2) * 7.854 ) )/ Math.exp( 1 + (5.0*n)/scale ) + 1 );
            else
                return (1.8f/scale + n) * n;

    }
}
