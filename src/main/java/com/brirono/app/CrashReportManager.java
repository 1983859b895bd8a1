/*
 * Sets up crash monitoring as one shared instance. The constructor builds a record store and
 * passes it to a listener manager, a native crash handler and an extra handler, which share the
 * same config objects. startCrashMonitor gives one callback to the listener manager and native
 * handler, starts the extra handler and schedules an upload of stored records. Later calls toggle
 * parts of that setup or schedule more uploads, and the module checks read bits of a flag word.
 */
package com.brirono.app;

import android.content.Context;

import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

public final class CrashReportManager {
    private static CrashReportManager instance;
    public static int processFlag = 0;
    final Context context;
    public final CrashRecordStore reporter;
    /**
     * 31 is binary 11111, so all five bit checks below return true while the value stays
     * unchanged.
     */
    private int moduleFlags = 31;
    private final ExtraHandler extraHandler;
    private final CrashListenerManager listenerManager;
    private final NativeCrashHandler nativeHandler;
    public static int logLevel = 2;
    public static boolean enableAnr = true;
    public static int maxLogLength = 20480;
    public static int maxDataLength = 20480;
    public static long expireMillis = 604800000L;
    public static boolean enableNative = true;
    public static String userId = null;
    public static String appVersion = null;
    private AppEnv config;

    /**
     * The native handler must exist before it is stored on appConfig, and the extra handler is
     * built last with that same appConfig and reporter.
     */
    private CrashReportManager(int processFlag, Context context, TaskExecutor logFace
    , boolean userDefinedNative, AppConfig2.ParamsBuilder paramsBuilder, ExtraData extraData, String signature) {
        this.processFlag = processFlag;
        this.context = ParcelUtils.getAppContext(context);
        this.config = AppEnv.getInstance();
        DataCache dataCache = DataCache.getInstance();
        FileCache fileCache = FileCache.getInstance();
        this.reporter = new CrashRecordStore(processFlag, this.context, dataCache, fileCache, this.config,
                paramsBuilder, extraData);
        AppConfig3 appConfig = AppConfig3.getInstance(this.context);
        this.listenerManager = new CrashListenerManager(this.context, this.reporter, this.config, appConfig);
        this.nativeHandler = NativeCrashHandler.a(this.context, appConfig, this.reporter, this.config, logFace,
                userDefinedNative, signature);
        appConfig.nativeCrashHandler = this.nativeHandler;
        this.extraHandler = ExtraHandler.getInstance(this.context, this.config, appConfig, logFace, fileCache, this.reporter,
                paramsBuilder);
    }

    public static synchronized CrashReportManager init(int processFlag, Context context
                                                       , boolean userDefinedNative, AppConfig2.ParamsBuilder paramsBuilder, ExtraData extraData, String signature) {
        // Only the first call builds the instance; later calls return it and their arguments have
        // no effect, and getInstance returns null until then.
        if (instance == null) {
            instance = new CrashReportManager(1004, context, TaskExecutor.getInstance(), userDefinedNative, paramsBuilder
                    , extraData, signature);
        }
        return instance;
    }

    public static synchronized CrashReportManager getInstance() {
        return instance;
    }

    public final void startCrashMonitor(CrashCallback callback) {
        this.listenerManager.register(callback);
        this.nativeHandler.a(callback);
        this.extraHandler.start();
        // The first upload is posted to run about 3000 ms after monitoring starts, each time with
        // a fresh CrashUploadThread; scheduleCrashUpload does the same with a delay the caller
        // chooses.
        TaskExecutor.getInstance().postDelayed(new CrashUploadThread(this), 3000L);
    }

    public final void flushStrategy() {
        this.listenerManager.refresh();
    }

    public final void enableNativeCrash() {
        this.nativeHandler.b(true);
    }

    public final void enableRecord() {
        this.extraHandler.setEnabled(true);
    }

    public final boolean isRecordEnabled() {
        return this.extraHandler.isEnabled();
    }

    public final void addCrashRecord(ResourceInfo crashRecord) {
        this.reporter.addRecord(crashRecord);
    }

    public final void scheduleCrashUpload(long delayMillis) {
        TaskExecutor.getInstance().postDelayed(new CrashUploadThread(this), delayMillis);
    }

    public final void closeNativeCrash() {
        this.nativeHandler.b();
    }

    public final void updateNativeCrash() {
        // The call happens only when the deviceId held by AppConfig3 equals the one
        // DeviceIdTracker returns for this context and string; otherwise nothing is done.
        if (AppConfig3.get().deviceId.equals(DeviceIdTracker.getDeviceId(this.context, "com.wecut"))) {
            this.nativeHandler.f();
        }
    }

    public final boolean isCatchEnabled() {
        // Each check masks one bit: 16, 8, 4, 2 and 1 for catch, log, ANR, signal and Java. For
        // example, a value of 5 (4 + 1) would leave only the ANR and Java checks true.
        return (this.moduleFlags & 16) > 0;
    }

    public final boolean isLogEnabled() {
        return (this.moduleFlags & 8) > 0;
    }

    public final boolean isAnrEnabled() {
        return (this.moduleFlags & 4) > 0;
    }

    public final boolean isSignalEnabled() {
        return (this.moduleFlags & 2) > 0;
    }

    public final boolean isJavaEnabled() {
        return (this.moduleFlags & 1) > 0;
    }
}
