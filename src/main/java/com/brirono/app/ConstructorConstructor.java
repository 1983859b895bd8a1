package com.brirono.app;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Finds how to make a new instance of a type: its no-argument constructor, a standard
 * implementation for collection and map interfaces, or else an instance allocated without any
 * constructor (its fields then start at the JVM defaults).
 */
public final class ConstructorConstructor {

    public <T> ObjectConstructor<T> get(TypeToken<T> typeToken) {
        final Type type = typeToken.getType();
        final Class<? super T> rawType = typeToken.getRawType();

        ObjectConstructor<T> defaultConstructor = newDefaultConstructor(rawType);
        if (defaultConstructor != null) {
            return defaultConstructor;
        }
        ObjectConstructor<T> implementation = newDefaultImplementationConstructor(type, rawType);
        if (implementation != null) {
            return implementation;
        }
        return newUnsafeAllocator(rawType);
    }

    private static <T> ObjectConstructor<T> newDefaultConstructor(Class<? super T> rawType) {
        if (Modifier.isAbstract(rawType.getModifiers())) {
            return null;
        }
        final Constructor<? super T> constructor;
        try {
            constructor = rawType.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException | RuntimeException e) {
            return null;
        }
        return new ObjectConstructor<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T construct() {
                try {
                    return (T) constructor.newInstance();
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> ObjectConstructor<T> newDefaultImplementationConstructor(final Type type, Class<? super T> rawType) {
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                return () -> (T) new TreeSet<Object>();
            } else if (Set.class.isAssignableFrom(rawType)) {
                return () -> (T) new LinkedHashSet<Object>();
            } else if (Queue.class.isAssignableFrom(rawType)) {
                return () -> (T) new ArrayDeque<Object>();
            } else {
                return () -> (T) new ArrayList<Object>();
            }
        }
        if (Map.class.isAssignableFrom(rawType)) {
            if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                return () -> (T) new ConcurrentHashMap<Object, Object>();
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                return () -> (T) new TreeMap<Object, Object>();
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(
                    TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
                return () -> (T) new LinkedHashMap<Object, Object>();
            } else {
                return () -> (T) new PropertyMap<String, Object>();
            }
        }
        return null;
    }

    private static <T> ObjectConstructor<T> newUnsafeAllocator(final Class<? super T> rawType) {
        return new ObjectConstructor<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T construct() {
                if (rawType.isInterface() || Modifier.isAbstract(rawType.getModifiers())) {
                    throw new JsonParseException("Unable to create an instance of " + rawType.getName()
                            + ": it is an interface or abstract class");
                }
                try {
                    return (T) UnsafeHolder.allocateInstance(rawType);
                } catch (Exception e) {
                    throw new JsonParseException("Unable to create an instance of " + rawType.getName()
                            + "; give it a no-argument constructor", e);
                }
            }
        };
    }

    /** Reaches sun.misc.Unsafe.allocateInstance by reflection. */
    private static final class UnsafeHolder {
        private static final Object UNSAFE;
        private static final Method ALLOCATE_INSTANCE;

        static {
            Object unsafe = null;
            Method allocateInstance = null;
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                unsafe = theUnsafe.get(null);
                allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            } catch (Exception ignored) {
                // Left null: allocateInstance then reports that the class can't be made.
            }
            UNSAFE = unsafe;
            ALLOCATE_INSTANCE = allocateInstance;
        }

        static Object allocateInstance(Class<?> c) throws Exception {
            if (ALLOCATE_INSTANCE == null) {
                throw new UnsupportedOperationException("No way to allocate " + c.getName());
            }
            try {
                return ALLOCATE_INSTANCE.invoke(UNSAFE, c);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof Exception ? (Exception) cause : e;
            }
        }
    }
}
