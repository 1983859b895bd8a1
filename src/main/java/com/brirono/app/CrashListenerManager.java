package com.brirono.app;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Catches uncaught Java exceptions: records each as a crash (type 0), tells the registered
 * callbacks, then hands the exception on to the handler that was installed before.
 */
public final class CrashListenerManager implements Thread.UncaughtExceptionHandler {
    public static final int TYPE_JAVA = 0;
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_ANR = 2;

    private final Context context;
    private final CrashRecordStore reporter;
    private final AppEnv env;
    private final AppConfig3 appConfig;
    private final List<CrashCallback> callbacks = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;

    public CrashListenerManager(Context context, CrashRecordStore reporter, AppEnv env, AppConfig3 appConfig) {
        this.context = context;
        this.reporter = reporter;
        this.env = env;
        this.appConfig = appConfig;
    }

    /**
     * Adds the callback and starts catching, when the strategy allows Java crash records.
     */
    public void register(CrashCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        refresh();
    }

    /**
     * Applies the current strategy: installs the handler when Java crash records are on, removes
     * it (restoring the previous one) when they are off.
     */
    public synchronized void refresh() {
        if (env.javaCrashEnabled && !installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        } else if (!env.javaCrashEnabled && installed) {
            if (Thread.getDefaultUncaughtExceptionHandler() == this) {
                Thread.setDefaultUncaughtExceptionHandler(previous);
            }
            installed = false;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            ResourceInfo record = newRecord(TYPE_JAVA, ex.getClass().getName(), ex.getMessage(),
                    stackOf(ex), thread.getName());
            for (CrashCallback callback : callbacks) {
                try {
                    callback.onCrash(record);
                } catch (Throwable t) {
                    // a failing callback must not lose the record
                }
            }
            reporter.addRecord(record);
        } catch (Throwable t) {
            LogUtil.logError("crash record failed: " + t);
        }
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }

    static ResourceInfo newRecord(int type, String title, String message, String stack, String threadName) {
        ResourceInfo record = new ResourceInfo();
        record.type = type;
        record.title = title == null ? "" : title;
        record.summary = message == null ? "" : message;
        record.note = stack == null ? "" : stack;
        record.name = threadName == null ? "" : threadName;
        record.createdTime = System.currentTimeMillis();
        if (CrashReportManager.appVersion != null) {
            record.version = CrashReportManager.appVersion;
        }
        return record;
    }

    static String stackOf(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String stack = sw.toString();
        if (stack.length() > CrashReportManager.maxLogLength) {
            stack = stack.substring(0, CrashReportManager.maxLogLength);
        }
        return stack;
    }
}
