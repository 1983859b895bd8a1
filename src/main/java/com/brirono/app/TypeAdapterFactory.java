package com.brirono.app;

/**
 * Makes the adapter for the types it handles; returns null for any other type.
 */
public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> type);
}
