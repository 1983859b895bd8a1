/*
 * Captures a full generic type, either from an anonymous subclass's type argument or from a given
 * Type, in canonical form through Types. The raw class and the hash are worked out once in the
 * constructor. Equality and toString are delegated to Types on the stored type.
 */
package com.brirono.app;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Class<? super T> rawType;
    final Type type;
    final int hash;

    protected TypeToken() {
        // Works only for a subclass with a concrete argument, such as new
        // TypeToken<List<String>>(){}, whose generic superclass is TypeToken<List<String>>.
        this.type = getSuperclassTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    TypeToken(Type type) {
        Preconditions.requireNonNull(type);
        this.type = Types.canonicalize(type);
        this.rawType = (Class<? super T>) Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass such as new TypeToken(){} has a plain Class superclass, so it is
        // rejected.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types only, so a token from an anonymous subclass equals one from
        // get() for the same type.
        return o instanceof TypeToken && Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final String toString() {
        return Types.typeToString(this.type);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<>(type);
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<>(type);
    }
}
