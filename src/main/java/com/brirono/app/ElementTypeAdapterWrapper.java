package com.brirono.app;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads through the adapter of the declared type, and writes a value through the adapter of its
 * runtime class when that says more (an element declared Object or T is written with its own
 * fields).
 */
final class ElementTypeAdapterWrapper<T> extends TypeAdapter<T> {
    private final JsonParser context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    ElementTypeAdapterWrapper(JsonParser context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) {
        return delegate.read(in);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = delegate;
        Type runtimeType = runtimeTypeIfMoreSpecific(type, value);
        if (runtimeType != type) {
            TypeAdapter runtimeTypeAdapter = context.getAdapter(TypeToken.get(runtimeType));
            if (!isReflective(runtimeTypeAdapter)) {
                // The runtime class has an adapter of its own: it wins.
                chosen = runtimeTypeAdapter;
            } else if (!isReflective(delegate)) {
                // The declared type has an adapter of its own and the runtime class only the
                // field-by-field one: keep the declared one.
                chosen = delegate;
            } else {
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }

    private static boolean isReflective(TypeAdapter<?> adapter) {
        while (adapter instanceof JsonParser.FutureTypeAdapter) {
            TypeAdapter<?> next = ((JsonParser.FutureTypeAdapter<?>) adapter).delegate;
            if (next == null || next == adapter) {
                break;
            }
            adapter = next;
        }
        return adapter instanceof JsonParser.ReflectiveAdapter;
    }

    private static Type runtimeTypeIfMoreSpecific(Type type, Object value) {
        if (value != null && (type instanceof Class || type instanceof TypeVariable)) {
            return value.getClass();
        }
        return type;
    }
}
