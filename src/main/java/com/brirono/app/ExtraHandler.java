/*
 * Watches the main thread for stalls from a background daemon thread. Each round posts a tick to
 * the main looper, sleeps for the timeout, and then checks whether the tick has run. A round
 * without a tick adds an ANR record to the store. Watching needs both start() and
 * setEnabled(true), in either order. started, enabled and watcher are shared between the caller
 * and the watcher thread; they are changed under this object's lock or read as volatiles.
 */
package com.brirono.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The ANR watch: while enabled (and CrashReportManager.enableAnr is on), a watcher thread posts a
 * tick to the main thread and, when the tick has not run within AppEnv.anrTimeoutMillis, records
 * an ANR (type 2) with the main thread's stack. One record per blocked stretch.
 */
public final class ExtraHandler {
    private static ExtraHandler instance;

    private final Context context;
    private final AppEnv env;
    private final CrashRecordStore reporter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean enabled;
    private volatile boolean started;
    private Thread watcher;

    private ExtraHandler(Context context, AppEnv env, CrashRecordStore reporter) {
        this.context = context;
        this.env = env;
        this.reporter = reporter;
    }

    /**
     * The instance is built once, from the context, env and reporter of the first call; later
     * calls return it unchanged whatever they pass.
     */
    public static synchronized ExtraHandler getInstance(Context context, AppEnv env, AppConfig3 appConfig,
                                                        TaskExecutor executor, FileCache fileCache,
                                                        CrashRecordStore reporter,
                                                        AppConfig2.ParamsBuilder paramsBuilder) {
        if (instance == null) {
            instance = new ExtraHandler(context, env, reporter);
        }
        return instance;
    }

    /**
     * Starts the watch; it only watches while enabled.
     */
    public synchronized void start() {
        started = true;
        startWatcherIfNeeded();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        startWatcherIfNeeded();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts a thread only when both flags are set and no watcher exists, so calling start and
     * setEnabled in any order, or repeatedly, yields at most one watcher.
     */
    private void startWatcherIfNeeded() {
        if (!started || !enabled || watcher != null) {
            return;
        }
        watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "anr-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void watch() {
        boolean reported = false;
        try {
            // Turning enabled off does not stop the thread at once: the loop ends after the
            // current sleep, when the flag is read again.
            while (enabled) {
                // Each round gets its own flag, so a tick from an earlier round that runs late
                // can't mark this round as ticked.
                final boolean[] ticked = {false};
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ticked) {
                            ticked[0] = true;
                        }
                    }
                });
                Thread.sleep(env.anrTimeoutMillis);
                boolean blocked;
                synchronized (ticked) {
                    blocked = !ticked[0];
                }
                // Example with a 5000 ms timeout and a main thread stalled for 12 s: the first
                // round records, the second is blocked but reported is set, and the first round
                // whose tick runs resets reported for the next stall.
                if (blocked && !reported && CrashReportManager.enableAnr) {
                    reporter.addRecord(anrRecord());
                    reported = true;
                } else if (!blocked) {
                    reported = false;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Runs under the same lock as start and setEnabled: if enabled was switched off and
            // back on while this thread was ending, a new watcher is started here.
            synchronized (this) {
                watcher = null;
                startWatcherIfNeeded();
            }
        }
    }

    private ResourceInfo anrRecord() {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder stack = new StringBuilder();
        // Each frame is written as a tab, "at" and the element on a line of its own, like a Java
        // stack trace.
        for (StackTraceElement e : main.getStackTrace()) {
            stack.append("\tat ").append(e).append('\n');
        }
        return CrashListenerManager.newRecord(CrashListenerManager.TYPE_ANR, "ANR",
                "main thread blocked for " + env.anrTimeoutMillis + " ms", stack.toString(), main.getName());
    }
}
