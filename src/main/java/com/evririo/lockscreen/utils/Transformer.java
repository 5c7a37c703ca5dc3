/*
 * A Guava Function by another name; it declares no members.
 */
package com.evririo.lockscreen.utils;

import com.google.common.base.Function;

public interface Transformer<F,T> extends Function<F, T> {
}
