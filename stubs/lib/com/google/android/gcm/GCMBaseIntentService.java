/*
 * Stand-in for Google Cloud Messaging's client library (com.google.android.gcm), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: an IntentService that turns the c2dm intents (REGISTRATION with
 * registration_id / unregistered / error, and RECEIVE) into calls of onRegistered,
 * onUnregistered, onError and onMessage of the app's subclass, keeping GCMRegistrar's stored id
 * in step.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

/**
 * Base class of the app's GCMIntentService.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super(nameFor(senderIds));
        mSenderIds = senderIds == null ? new String[0] : senderIds.clone();
    }

    private static String nameFor(String... senderIds) {
        StringBuilder name = new StringBuilder("GCMIntentService");
        if (senderIds != null) {
            for (String id : senderIds) {
                name.append('-').append(id);
            }
        }
        return name.toString();
    }

    /** Called with the new registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called with the id that was unregistered. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called with a push message; its payload is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when registration or unregistration failed. */
    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext() != null ? getApplicationContext() : this;
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.storeRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                String oldId = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
                oldId = oldId == null ? "" : oldId;
                // Only clear if no newer id was stored since this unregistration was requested.
                String current = GCMRegistrar.getRegistrationId(context);
                if (current.isEmpty() || current.equals(oldId)) {
                    GCMRegistrar.clearRegistrationId(context);
                }
                onUnregistered(context, oldId);
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
                onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            } else {
                Log.w(TAG, "REGISTRATION intent without a known extra");
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else {
            Log.w(TAG, "Ignoring intent with action " + action + " (senders "
                    + Arrays.toString(mSenderIds) + ")");
        }
    }
}
