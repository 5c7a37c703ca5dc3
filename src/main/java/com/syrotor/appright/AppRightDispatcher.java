/*
 * Loads the AppRight class from a bundled dex, maps command keys to its reflective methods, and
 * runs commands against them. initialize keeps the start command as pending and loads either
 * inline or on a LoadDexRunnable thread. registerMethods then fills the map and sets initialized,
 * and the pending command runs. dispatch executes commands only after that, and each command calls
 * invokeMethod, which returns null on a missing key or a failed call.
 */
package com.syrotor.appright;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrotor.dexloader.AppRightLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppRightDispatcher {
    private static AppRightDispatcher instance;
    /**
     * Set by initialize or LoadDexRunnable, and reset to null when loading or registration fails.
     */
    Class appRightClass;

    /**
     * Keyed by the names commands pass to invokeMethod; emptied on load failure.
     */
    Map methods = new HashMap();
    Context context;

    /**
     * Set only after every method is in the map; dispatch drops commands while it is false.
     */
    private boolean initialized = false;
    /**
     * Once set, initialize returns early, so an async load is tried at most once even if it fails.
     */
    private Thread loadThread;
    /**
     * Run after loading, not through dispatch, so it does not wait on initialized.
     */
    private Command pendingCommand;

    private AppRightDispatcher() {

    }

    public static AppRightDispatcher getInstance() {
        if (instance == null) {
            synchronized (AppRightDispatcher.class) {
                if (instance == null) {
                    instance = new AppRightDispatcher();
                }
            }
        }
        return instance;
    }

    final void runPendingCommand() {
        if (pendingCommand != null) {
            pendingCommand.execute();
        }
    }

    /**
     * Wrapped methods are fetched as declared and made accessible, the rest as public methods. A
     * missing one throws before initialized is set, and the callers then clear the map.
     */
    void registerMethods() throws NoSuchMethodException {
        Method getStackTrace = appRightClass.getDeclaredMethod("wrappedGetStackTraceBelowCurrent", Class.class, String.class);
        getStackTrace.setAccessible(true);
        methods.put("getStackTraceBelowCurrent", getStackTrace);

        Method start = appRightClass.getDeclaredMethod("wrappedStart", Context.class, String.class, String.class, Boolean.class, String.class);
        start.setAccessible(true);
        methods.put("start", start);

        Method reportBug = appRightClass.getDeclaredMethod("wrappedReportBug", String.class, ArrayList.class);
        reportBug.setAccessible(true);
        methods.put("reportBug", reportBug);

        Method reportException = appRightClass.getMethod("reportException", Throwable.class);
        methods.put("reportException", reportException);

        Method addMarker = appRightClass.getDeclaredMethod("wrappedAddMarker", String.class, ArrayList.class);
        addMarker.setAccessible(true);
        methods.put("addMarker", addMarker);

        Method sendNow = appRightClass.getMethod("sendNow");
        methods.put("sendNow", sendNow);

        Method clearUserData = appRightClass.getMethod("clearUserMetadata");
        methods.put("clear_user_data", clearUserData);

        Method clearUserClass = appRightClass.getMethod("clearUserClass");
        methods.put("clear_user_class", clearUserClass);

        Method putUserData = appRightClass.getMethod("putUserMetadata", String.class, String.class);
        methods.put("put_user_data", putUserData);

        Method removeUserData = appRightClass.getMethod("removeUserMetadata", String.class);
        methods.put("remove_user_data", removeUserData);

        Method setUserClass = appRightClass.getMethod("setUserClass", String.class);
        methods.put("set_user_class", setUserClass);

        Method startZone = appRightClass.getMethod("startZone", String.class);
        methods.put("start_zone", startZone);

        Method stopZone = appRightClass.getMethod("stopZone");
        methods.put("stop_zone", stopZone);

        Method reportCrash = appRightClass.getMethod("reportCrash", Throwable.class);
        methods.put("reportCrash", reportCrash);

        Method reportCrashWithThread = appRightClass.getMethod("reportCrash", Throwable.class, Thread.class);
        methods.put("reportCrashWithThread", reportCrashWithThread);

        synchronized (AppRightDispatcher.class) {
            initialized = true;
        }
    }

    /**
     * A failed inline load leaves loadThread null and initialized false, so a later start call
     * retries.
     */
    public void initialize(final Context context, final Command command) {
        this.context = context;
        if (this.context == null || this.loadThread != null || initialized) {
            if (this.context == null) {
                Log.e("appright", "Not initialized. Context is null");
            }

            return;
        }

        synchronized (AppRightDispatcher.class) {
            pendingCommand = command;
            SharedPreferences pref = context.getSharedPreferences("appright_pref", Context.MODE_PRIVATE);
            // Defaults to true, so the first run loads in the background; LoadDexRunnable stores
            // false after success, so later runs load inline.
            boolean slowLoad = pref.getBoolean("appright_load_dex_async", true);

            if (slowLoad) {
                loadThread = new Thread(new LoadDexRunnable(this));
                loadThread.start();
            } else {
                try {
                    appRightClass = AppRightLoader.loadAppRightClass(context, "com.syrotor.appright.AppRight");
                    registerMethods();
                    runPendingCommand();
                } catch (Throwable ex) {
                    Log.e("appright", "failed to load dex: " + ex);
                    appRightClass = null;
                    methods.clear();
                }
            }
        }
    }

    public void dispatch(final Command command) {
        // Commands sent before loading completes, or after it failed, are dropped, not queued.
        if (initialized && command != null) {
            command.execute();
        }
    }

    /**
     * Callers pass a null receiver, so the mapped methods must be static for invoke to succeed;
     * failures are logged and return null.
     */
    public Object invokeMethod(final Object receiver, final String methodName, Object... args) {
        try {
            Method m = (Method) methods.get(methodName);
            if (m == null) {
                Log.e("appright", "failed to invoke method: " + methodName + " method is null");
                return null;
            }
            return m.invoke(receiver, args);
        } catch (InvocationTargetException ex) {
            // Logs the cause, which is the exception thrown inside the loaded method.
            Log.e("appright", "failed to invoke method: " + methodName + " " + ex.getCause());
        } catch (IllegalAccessException ex) {
            Log.e("appright", "failed to invoke method: " + methodName + " " + ex);
        } catch (Throwable ex) {
            Log.e("appright", "failed to invoke method: " + methodName + " " + ex);
        }
        return null;
    }
}
