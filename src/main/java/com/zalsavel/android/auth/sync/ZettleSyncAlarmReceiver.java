/*
 * Handles an incoming broadcast by fetching an auth client through a delegate and, when one is
 * returned, asking it to sync the user configuration. The context and intent are never read, so
 * every broadcast delivered here triggers the same sync.
 */
package com.zalsavel.android.auth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AuthClient;
import app.core.ServiceDelegate;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class ZettleSyncAlarmReceiver extends BroadcastReceiver {

    /**
     * The single property reference is handed to the delegate's getValue together with this
     * receiver, so index 0 in the getter must match this entry.
     */
    public static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ZettleSyncAlarmReceiver.class), "zettleAuth", "getZettleAuth()Lcom/zalsavel/android/auth/ZettleAuth;"))};

    private final ServiceDelegate zettleAuthDelegate = new ServiceDelegate(AuthClient.class);

    private final AuthClient getZettleAuth() {
        return (AuthClient) zettleAuthDelegate.getValue(this, delegatedProperties[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AuthClient zettleAuth = getZettleAuth();
        // The getter can yield null; in that case the broadcast is ignored and no sync is
        // attempted.
        if (zettleAuth != null) {
            // Mask 3: both arguments take their default values
            AuthClient.DefaultImpls.syncUserConfig$default(zettleAuth, false, null, 3, null);
        }
    }
}
