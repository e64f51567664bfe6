/*
 * Stand-in for Google Cloud Messaging's client library (com.google.android.gcm), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: the manifest receiver for the c2dm RECEIVE and REGISTRATION broadcasts;
 * it passes each one, with the same action and extras, to <context package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands received c2dm intents on to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!GCMRegistrar.ACTION_RECEIVE.equals(action)
                && !GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            return;
        }
        Intent service = new Intent(action);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        GCMRegistrar.deliver(context, service);
    }
}
