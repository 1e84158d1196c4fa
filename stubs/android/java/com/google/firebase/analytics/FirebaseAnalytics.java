/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which the registries
 * these builds use do not serve. It takes the calls the app makes and sends nothing anywhere:
 * screens and events only go to the log.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event: " + name + " " + params);
    }
}
