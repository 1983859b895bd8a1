package com.brirono.app;

/**
 * Stands in a lazy value's slot until the value is computed.
 */
final class UninitializedValue {
    static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
