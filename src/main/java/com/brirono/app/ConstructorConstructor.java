/*
 * For a TypeToken's raw type, chooses one of three ObjectConstructor strategies in a fixed order.
 * First comes a reflective call to the declared no-argument constructor, then an ArrayList for
 * Collection types, then allocation through sun.misc.Unsafe, which runs no constructor. get only
 * picks the strategy, and actual creation waits until construct() is called, so allocation
 * failures surface as JsonParseException only then. UnsafeHolder looks up the Unsafe method once,
 * in its static initializer.
 */
package com.brirono.app;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds how to make a new instance of a type: its no-argument constructor, a list for a
 * collection interface, or else an instance allocated without any constructor (its fields then
 * start at the JVM defaults).
 */
public final class ConstructorConstructor {

    public <T> ObjectConstructor<T> get(TypeToken<T> typeToken) {
        final Class<? super T> rawType = typeToken.getRawType();

        // Order matters: a concrete class with a no-argument constructor, even a Collection
        // subclass, is built through that constructor, and only types without one fall through.
        ObjectConstructor<T> defaultConstructor = newDefaultConstructor(rawType);
        if (defaultConstructor != null) {
            return defaultConstructor;
        }
        ObjectConstructor<T> implementation = newDefaultImplementationConstructor(rawType);
        if (implementation != null) {
            return implementation;
        }
        return newUnsafeAllocator(rawType);
    }

    private static <T> ObjectConstructor<T> newDefaultConstructor(Class<? super T> rawType) {
        // Interfaces carry the abstract modifier too, so both are rejected here; List, for
        // example, falls through to the collection check.
        if (Modifier.isAbstract(rawType.getModifiers())) {
            return null;
        }
        final Constructor<? super T> constructor;
        try {
            // getDeclaredConstructor also finds private constructors, and setAccessible lets them
            // be called. A missing constructor and a refused access (a RuntimeException such as
            // SecurityException) both mean there is no default constructor rather than an error.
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
                    // The constructor's own exception is unwrapped from InvocationTargetException
                    // so the cause names the real failure.
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> ObjectConstructor<T> newDefaultImplementationConstructor(Class<? super T> rawType) {
        if (Collection.class.isAssignableFrom(rawType)) {
            // A type assignable to Collection, such as List or Collection itself, receives a new
            // empty ArrayList.
            return () -> (T) new ArrayList<Object>();
        }
        return null;
    }

    private static <T> ObjectConstructor<T> newUnsafeAllocator(final Class<? super T> rawType) {
        return new ObjectConstructor<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T construct() {
                // Abstract types that are not collections reach this point, and Unsafe cannot
                // allocate them, so they are rejected with a specific message.
                if (rawType.isInterface() || Modifier.isAbstract(rawType.getModifiers())) {
                    throw new JsonParseException("Unable to create an instance of " + rawType.getName()
                            + ": it is an interface or abstract class");
                }
                try {
                    // The object is allocated with every field at its JVM default (null, 0 or
                    // false), and no constructor or field initializer runs.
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
            // If any lookup fails, both values stay null; this happens on runtimes without
            // sun.misc.Unsafe or where the field cannot be read.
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
            // When no method was found, this exception becomes the cause of the JsonParseException
            // thrown in construct().
            if (ALLOCATE_INSTANCE == null) {
                throw new UnsupportedOperationException("No way to allocate " + c.getName());
            }
            try {
                return ALLOCATE_INSTANCE.invoke(UNSAFE, c);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Unwraps the target's exception so the caller sees it directly, for example an
                // InstantiationException; a thrown Error stays wrapped in the
                // InvocationTargetException.
                throw cause instanceof Exception ? (Exception) cause : e;
            }
        }
    }
}
