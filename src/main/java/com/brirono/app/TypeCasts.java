/*
 * Cast helpers that raise ClassCastException with its stack trace passed through
 * NullChecks.sanitizeStackTrace, naming this class.
 */
package com.brirono.app;

import java.util.List;

public class TypeCasts
{
    private static <T extends Throwable> T sanitizeStackTrace(T sanitizeStackTrace)
    {
        NullChecks.sanitizeStackTrace(sanitizeStackTrace, TypeCasts.class.getName());
        return sanitizeStackTrace;
    }

    public static void throwCastFailure(Object instance, String targetClassName)
    {
        String sourceClassName = instance == null ? "null" : instance.getClass().getName();
        throwClassCast(sourceClassName + " cannot be cast to " + targetClassName);
        // Never reached, since throwClassCast always throws; it lets the method end without a
        // normal return.
        throw null;
    }

    public static void throwClassCast(String message)
    {
        rethrowClassCast(new ClassCastException(message));
        throw null;
    }

    /**
     * Declared to return the exception so callers can write throw, but it always throws.
     */
    public static ClassCastException rethrowClassCast(ClassCastException $receiver)
    {
        throw sanitizeStackTrace($receiver);
    }

    public static List asMutableList(Object obj)
    {
        // Marker instances are refused as mutable lists even if they implement List.
        if(obj instanceof Marker)
        {
            // The message names the source class, or "null" for a null instance.
            throwCastFailure(obj, "kotlin.collections.MutableList");
            throw null;
        }

        return asList(obj);
    }

    public static List asList(Object obj)
    {
        try
        {
            // A null argument passes the cast and is returned as null.
            return (List)obj;
        }
        catch (ClassCastException e)
        {
            rethrowClassCast(e);
            throw null;
        }
    }
}
