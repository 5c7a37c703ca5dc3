package com.evririo.lockscreen.plugins;

/**
 * Provide thread-safe holder object
 * @param <T> Type of the value to be held
 */
public class ValueHolder<T> {
    private T value;

    public ValueHolder(final T value) {
        // The null check runs only when assertions are enabled. Otherwise null is stored.
        assert value != null;
        this.value = value;
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized ValueHolder<T> setValue(final T value) {
        assert value != null;
        this.value = value;
        return this;
    }

}
