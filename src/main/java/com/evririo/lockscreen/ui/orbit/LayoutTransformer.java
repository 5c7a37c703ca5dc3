/*
 * Abstract Transformer subtype for layout transformers; it only passes the root upward.
 */
package com.evririo.lockscreen.ui.orbit;

import com.evririo.lockscreen.ui.ChildContainer;

public abstract class LayoutTransformer extends Transformer {

    public LayoutTransformer(ChildContainer root) {
        super(root);
    }
}
