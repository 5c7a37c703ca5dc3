package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evririo.lockscreen.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ReceiverRegistry used for safe register/unregister {@link BroadcastReceiver}
 */
public class ReceiverRegistry {

    private static final String TAG = ReceiverRegistry.class.getSimpleName();

    private static final ReceiverRegistry instance = new ReceiverRegistry();

    private ReceiverRegistry() {
    }

    /**
     * Singleton realization method
     *
     * @return instance of ReceiverRegistry
     */
    public static ReceiverRegistry getInstance() {
        return instance;
    }

    //<BroadcastReceiver, isRegister>
    private Map<BroadcastReceiver, AtomicBoolean> receiverStates = new ConcurrentHashMap<BroadcastReceiver, AtomicBoolean>();


    /**
     * Safely register specified receiver.
     * Receiver is not being registered if register already specified for the same receiver.
     *
     * @param context The context to use for the operation.
     * @param filter The intent for filtering incoming intents.
     * @param br  The receiver to be registered.
     * @return The {@link Intent} representing the sticky intent.
     */
    public Intent registerReceiver(Context context, IntentFilter filter, BroadcastReceiver br) {
        final Intent res;

        if (br == null || context == null) {
            Logger.w(TAG, "registerReceiver Illegal argument: context: " + context + "; br: " + br);
            res = null;
        } else if (filter == null) {
            res = context.registerReceiver(br, filter);
        } else {
            AtomicBoolean isRegister = receiverStates.get(br);
            // A false entry exists only between the flag change and the removal in
            // unregisterReceiver.
            if (isRegister != null && isRegister.compareAndSet(false, true)) {
                //receiver exist in map and previously was unregister
                res = context.registerReceiver(br, filter);
                receiverStates.put(br, isRegister);
            } else if (!receiverStates.containsKey(br)) {
                //receiver isn't exist in map
                res = context.registerReceiver(br, filter);
                // An unknown receiver is registered and tracked as registered.
                receiverStates.put(br, new AtomicBoolean(true));
            } else {
                //receiver is already register
                res = null;
            }
        }

        return res;
    }

    /**
     * Safely unregister specified receiver.
     * Receiver is not being unregistered if unregister already specified for those receiver.
     *
     * @param context The context to use for the operation.
     * @param br  The receiver to be unregistered.
     */
    public void unregisterReceiver(Context context, BroadcastReceiver br) {
        if (br == null || context == null) {
            Logger.w(TAG, "unregisterReceiver Illegal argument: context: " + context + "; br: " + br);
        } else {
            AtomicBoolean isRegister = receiverStates.get(br);
            // Only receivers recorded as registered are unregistered. Unknown ones are skipped, so
            // Context.unregisterReceiver never sees them and cannot throw
            // IllegalArgumentException.
            if (isRegister != null && isRegister.compareAndSet(true, false)) {
                context.unregisterReceiver(br);
                receiverStates.remove(br);
            }
        }
    }
}
