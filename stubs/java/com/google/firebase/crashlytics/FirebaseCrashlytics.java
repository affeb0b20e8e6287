package com.google.firebase.crashlytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Crashlytics, a crash-reporting service that is not to be had here: it keeps
 * and prints the custom keys and the exceptions it is given.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        System.out.println("[crashlytics] custom key " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        StringBuilder record = new StringBuilder("[crashlytics] recorded ").append(throwable);
        for (StackTraceElement element : throwable.getStackTrace()) {
            record.append("\n    at ").append(element);
        }
        System.out.println(record);
    }
}
