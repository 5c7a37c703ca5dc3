/*
 * Holds a key fixed at construction and a value that can be replaced through setValue; the key has
 * no setter.
 */
package com.evririo.lockscreen.ui.utils;

public class MutablePair<K,V> {
    private K key;
    private V value;

    public MutablePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K first() {
        return this.key;
    }

    public V getValue() {
        return this.value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
