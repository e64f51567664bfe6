/*
 * Stand-in for Google Cloud Messaging's client library (com.google.android.gcm), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: keeps a locally made registration id and the "registered on server"
 * flag in the SharedPreferences file "com.google.android.gcm", and answers register/unregister
 * the way the GCM service would, by starting <context package>.GCMIntentService with a
 * com.google.android.c2dm.intent.REGISTRATION intent. No network is involved.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * Static helpers that manage this device's (stand-in) GCM registration.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";

    static final String PREFS_NAME = "com.google.android.gcm";
    static final String KEY_REG_ID = "regId";
    static final String KEY_ON_SERVER = "onServer";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private GCMRegistrar() {
    }

    /** Light check: GCM needs API level 8 or higher. Passes under Robolectric. */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API level 8 (is "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Light check: only that a package name is known. The app's manifest is not inspected. */
    public static void checkManifest(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        String packageName = context.getPackageName();
        if (packageName == null || packageName.isEmpty()) {
            throw new IllegalStateException("Application has no package name");
        }
    }

    /**
     * Makes a new registration id, stores it (the new id is not yet on the app server) and
     * delivers it to the app's GCMIntentService as a REGISTRATION intent.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        String regId = "reg-" + UUID.randomUUID().toString();
        storeRegistrationId(context, regId);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        deliver(context, intent);
    }

    /**
     * Clears the stored id and delivers a REGISTRATION intent whose "unregistered" extra holds the
     * old id ("" if there was none).
     */
    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        clearRegistrationId(context);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, oldId);
        deliver(context, intent);
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    /** Nothing to release in this stand-in. */
    public static void onDestroy(Context context) {
    }

    // ---- package-private helpers shared with GCMBaseIntentService and GCMBroadcastReceiver ----

    /** Stores an id; a changed id is not on the app server yet, so that flag is reset. */
    static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = prefs(context);
        String old = prefs.getString(KEY_REG_ID, "");
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_REG_ID, regId);
        if (!old.equals(regId)) {
            editor.putBoolean(KEY_ON_SERVER, false);
        }
        editor.apply();
    }

    static void clearRegistrationId(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
    }

    /** The app's service that GCM intents go to: <context package>.GCMIntentService. */
    static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    /** Sends the intent to the app's GCMIntentService; a refused start is only logged. */
    static void deliver(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), serviceClassName(context));
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not start " + serviceClassName(context), e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
