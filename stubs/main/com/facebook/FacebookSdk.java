package com.facebook;

/** Stand-in for the Facebook SDK's FacebookSdk: its start-up flags. */
public final class FacebookSdk {
    private static volatile boolean autoInitEnabled;
    private static volatile boolean autoLogAppEventsEnabled;
    private static volatile boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    /**
     * Only sets the flag; no SDK start-up work runs.
     */
    public static void fullyInitialize() {
        fullyInitialized = true;
    }
}
