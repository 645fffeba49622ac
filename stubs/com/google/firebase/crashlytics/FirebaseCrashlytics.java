package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served here): no network, messages go to the Android log.
 */
public class FirebaseCrashlytics {

    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics();
    }

    /**
     * Only logs; the library attaches it to crash reports.
     */
    public void log(String message) {
        Log.w("FirebaseCrashlytics", String.valueOf(message));
    }
}
