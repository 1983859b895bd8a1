package com.brirono.app;

/**
 * The crash reporter's strategy: where crash records are uploaded and which monitors run. Records
 * go to the game server's du/crashReport.php; with uploadUrl set to null they stay on the device.
 */
public final class AppEnv {
    private static AppEnv instance;

    /** Address crash records are POSTed to as JSON; null keeps them on the device. */
    public volatile String uploadUrl = ApiClient.baseUrl + "du/crashReport.php";
    /** Whether uncaught Java exceptions are recorded. */
    public volatile boolean javaCrashEnabled = true;
    /** How long the main thread may stay blocked before an ANR is recorded. */
    public volatile long anrTimeoutMillis = 5000L;

    private AppEnv() {
    }

    public static synchronized AppEnv getInstance() {
        if (instance == null) {
            instance = new AppEnv();
        }
        return instance;
    }
}
