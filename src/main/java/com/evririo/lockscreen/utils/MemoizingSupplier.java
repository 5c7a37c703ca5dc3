package com.evririo.lockscreen.utils;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;

/**
 * Supplier that hands out the value of its delegate, which is called only once and released afterwards.
 */
public class MemoizingSupplier<T> implements com.google.common.base.Supplier<T> {
    /**
     * Set to null after the first call, so the delegate and whatever it references can be
     * collected.
     */
    private com.google.common.base.Supplier<T> delegate;
    private final com.google.common.base.Supplier<T> supplier;

    /**
     * Creates the {@code MemoizingSupplier} instance based on the specified {@code Supplier}.
     *
     * @param delegateSupplier must not be {@code null}
     */
    public static <T> MemoizingSupplier<T> of(final com.google.common.base.Supplier<T> delegateSupplier) {
        return new MemoizingSupplier<>(delegateSupplier);
    }


    private MemoizingSupplier(final com.google.common.base.Supplier<T>delegateSupplier) {
        setDelegate(Preconditions.checkNotNull(delegateSupplier));

        supplier = Suppliers.memoize(new com.google.common.base.Supplier<T>() {
            private ThreadLocal<Boolean> cyclicCheck = new ThreadLocal<>();

            @Override
            public T get() {
                final com.google.common.base.Supplier<T> delegate = getDelegate();
                if (delegate == null) {
                    // Reached on any call after the delegate has been cleared.
                    throw new IllegalStateException("called more than once");
                }
                // Guard against reentrant calls.
                Boolean retrieving = cyclicCheck.get();
                if (Boolean.TRUE.equals(retrieving)) {
                    throw new AssertionError("cyclic call");
                }
                cyclicCheck.set(Boolean.TRUE);
                T result;
                try {
                    result = delegate.get();
                } finally {
                    cyclicCheck.remove();
                }

                // Cleared only after delegate.get returns. If the delegate throws, it is kept.
                setDelegate(null);
                return result;
            }
        });
    }

    /**
     * Retrieve an object. Can return {@code null}.
     */
    @Override
    public final T get() {
        return supplier.get();
    }

    private com.google.common.base.Supplier<T> getDelegate() {
        return delegate;
    }

    private void setDelegate(final com.google.common.base.Supplier<T> delegate) {
        this.delegate = delegate;
    }
}
