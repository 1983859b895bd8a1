package com.tencent.bugly.crashreport.crash.jni;

import android.content.Context;

import com.brirono.app.AppConfig3;
import com.brirono.app.AppEnv;
import com.brirono.app.CrashCallback;
import com.brirono.app.CrashRecordStore;
import com.brirono.app.TaskExecutor;

/**
 * Stand-in for Bugly's NativeCrashHandler, with the call forms CrashReportManager uses (the
 * served Bugly class has other ones). Catching native crashes needs Bugly's native library, which
 * is not here (and can't load on the JVM), so the handler keeps the user's choice and callback
 * but registers no native handler: native crashes go unrecorded, Java crashes and ANRs still are.
 */
public class NativeCrashHandler {
    private static NativeCrashHandler instance;

    private final Context context;
    private final CrashRecordStore reporter;
    private final boolean userDefined;
    private final String libraryName;
    private CrashCallback callback;
    private boolean warned;
    private boolean userOpened;
    private boolean monitoring;

    private NativeCrashHandler(Context context, CrashRecordStore reporter, boolean userDefined, String libraryName) {
        this.context = context;
        this.reporter = reporter;
        this.userDefined = userDefined;
        this.libraryName = libraryName == null || libraryName.isEmpty() ? "Bugly" : libraryName;
    }

    public static synchronized NativeCrashHandler a(Context context, AppConfig3 appConfig, CrashRecordStore reporter,
                                                    AppEnv env, TaskExecutor executor, boolean userDefined,
                                                    String libraryName) {
        if (instance == null) {
            instance = new NativeCrashHandler(context, reporter, userDefined, libraryName);
        }
        return instance;
    }

    /**
     * Keeps the callback and starts the native monitor, when the native library loads.
     */
    public synchronized void a(CrashCallback callback) {
        this.callback = callback;
        userOpened = true;
        startMonitor();
    }

    /**
     * Switches native crash catching on or off at the user's wish.
     */
    public synchronized void b(boolean open) {
        userOpened = open;
        if (open) {
            startMonitor();
        } else {
            monitoring = false;
        }
    }

    /**
     * Closes native crash catching.
     */
    public synchronized void b() {
        b(false);
    }

    /**
     * Hands the current app info to the native side; nothing to hand it to without the library.
     */
    public synchronized void f() {
        if (monitoring) {
            startMonitor();
        }
    }

    private void startMonitor() {
        if (!userOpened || monitoring) {
            return;
        }
        if (!warned) {
            android.util.Log.w("CrashReport", "native crash library " + libraryName + " is not available here");
            warned = true;
        }
    }
}
