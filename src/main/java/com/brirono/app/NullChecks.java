package com.brirono.app;

/**
 * Null checks on arguments and values, and the stack trace clean-up for the exceptions they throw.
 */
public final class NullChecks {

    private NullChecks() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw sanitizeStackTrace(new NullPointerException(), NullChecks.class.getName());
        }
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            throw sanitizeStackTrace(new NullPointerException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName),
                    NullChecks.class.getName());
        }
    }

    /**
     * Drops the frames up to the last one of classNameToDrop, so the trace starts at the caller.
     */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int lastDropped = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastDropped = i;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(stackTrace, lastDropped + 1, stackTrace.length));
        return throwable;
    }
}
