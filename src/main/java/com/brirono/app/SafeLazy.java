/*
 * Lazy holder that is safe to share between threads. The first getValue runs the initializer under
 * a lock, stores the result and drops the initializer; later calls read the volatile value without
 * locking. A sentinel marks the uninitialized state, so a null result still counts as initialized.
 */
package com.brirono.app;

import java.io.Serializable;

final class SafeLazy<T> implements LazyValue<T>, Serializable {

    private Initializer<? extends T> initializer;
    private volatile Object value;
    private final Object lock;

    public SafeLazy(Initializer<? extends T> initializer, Object lock) {
        NullChecks.checkParameterNotNull(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        // A null lock makes the instance itself the monitor.
        this.lock = lock != null ? lock : this;
    }

    /**
     * Mask bit 2 means lock was left out, which then defaults to the instance.
     */
    public SafeLazy(Initializer initializer, Object lock, int mask, ConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        T t;
        Object current = this.value;
        if (current != UninitializedValue.INSTANCE) {
            return (T) current;
        }
        synchronized (this.lock) {
            // Re-reading under the lock lets a thread that lost the race return the value another
            // thread just stored instead of running the initializer again.
            Object latest = this.value;
            if (!(latest == UninitializedValue.INSTANCE)) {
                t = (T) latest;
            } else {
                Initializer<? extends T> init = this.initializer;
                NullChecks.checkNotNull(init);
                t = init.invoke();
                this.value = t;
                // Releasing the initializer lets whatever it captured be garbage-collected.
                this.initializer = null;
            }
        }
        return t;
    }

    public boolean isInitialized() {
        return this.value != UninitializedValue.INSTANCE;
    }

    @Override
    public String toString() {
        // Does not force initialization.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

}
