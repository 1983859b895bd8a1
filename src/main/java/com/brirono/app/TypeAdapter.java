package com.brirono.app;

import java.io.IOException;

/**
 * Reads values of one type from a {@link JsonReader} and writes them to a {@link JsonWriter}.
 */
public abstract class TypeAdapter<T> {

    public abstract T read(JsonReader in);

    public abstract void write(JsonWriter out, T value) throws IOException;
}
