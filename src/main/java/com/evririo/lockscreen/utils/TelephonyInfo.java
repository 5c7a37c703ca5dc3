/*
 * Reports whether a SIM is usable, including a second slot on dual-SIM devices, by probing
 * TelephonyManager through reflection for a per-slot state method: getSimStateGemini(int) first,
 * else getSimState(int). getInstance builds one cached instance holding the application context,
 * whether getSimCount reports more than one SIM, and the method found. isSimAvailable is true when
 * the default SIM state is neither absent nor unknown, or when either slot reads ready. Slot
 * checks fall back to the default SIM state for slot 0, or false for slot 1, when the method is
 * missing or fails.
 */
package com.evririo.lockscreen.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

    private static final String TAG = TelephonyInfo.class.getSimpleName();
    private Context mContext;
    private boolean dualSim = false;
    private Method getSimStateMethod = null;


    private TelephonyInfo() {
    }
    private boolean isAnySimReady(){
        return isSlot0Ready() || isSlot1Ready();
    }

    private boolean isSimPresent(){
        final TelephonyManager telephonyManager = getTelephonyManager();
        // Any other state counts as present, so a SIM waiting for its PIN is present though not
        // ready.
        return telephonyManager.getSimState()!=TelephonyManager.SIM_STATE_ABSENT && telephonyManager.getSimState()!=TelephonyManager.SIM_STATE_UNKNOWN;
    }
    public boolean isSimAvailable(){
        return isSimPresent() || isAnySimReady();
    }


    public boolean isSlot0Ready() {
        // Without a per-slot method, or if the call fails, slot 0 is judged by the default SIM
        // state.
        if(getSimStateMethod!=null) {
            try {
                return isSlotReady(0);
            } catch (GeminiMethodNotFoundException e) {
                Logger.w(TAG,e);
            }
        }
        return (getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    private boolean isSlotReady(int slot) throws GeminiMethodNotFoundException {
        final TelephonyManager telephonyManager = getTelephonyManager();
        try {
            // Passes the slot index; parsing toString accepts the Integer that a reflective int
            // return is boxed to.
            final Object ret = getSimStateMethod.invoke(telephonyManager, slot);
            if(ret==null){
                throw new GeminiMethodNotFoundException("method invocation did not return proper value");
            }
            return Integer.parseInt(ret.toString()) == TelephonyManager.SIM_STATE_READY;
        } catch (final Exception e) {
            // One failure drops the method for the life of the instance, so later checks use the
            // fallbacks without reflection.
            getSimStateMethod=null;
            throw new GeminiMethodNotFoundException(e);
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isSlot1Ready(){
        // On API 21 and later a single-SIM device answers false at once; on API 20 and below the
        // per-slot method is tried regardless of dualSim.
        if((!dualSim && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)){
            return false;
        }
        if(getSimStateMethod!=null){
            try {
                return isSlotReady(1);
            } catch (GeminiMethodNotFoundException e) {
                Logger.w(TAG,e);
            }
        }
        return false;
    }
    
    @WorkerThread
    public static TelephonyInfo getInstance(final Context context){
        if (instance_ == null) {
            TelephonyInfo instance = new TelephonyInfo();
            // The finally stores the instance even if a probe throws, so whatever was filled in by
            // then is kept and never probed again.
            try{
                instance.mContext = context.getApplicationContext();
                instance.dualSim = checkDualSim(context);
                if (hasMethod(context, "getSimStateGemini(int)")) {
                    instance.getSimStateMethod = findSimStateMethod(context,"getSimStateGemini");
                }
                // getSimState(int) is tried only when no Gemini method was found or its lookup
                // failed.
                if (instance.getSimStateMethod == null && hasMethod(context, "getSimState(int)")) {
                    instance.getSimStateMethod = findSimStateMethod(context,"getSimState");
                }
            } catch (Throwable e) {
                Logger.debug(TAG, "zz99 getInstance in catch Throwable ");
            } finally {
                instance_ = instance;
                Logger.debugFormat(TAG, "getInstance: instance=%s", instance_);
            }
        }
        return instance_;
    }

    private static boolean checkDualSim(final Context context){
        int simNumber=0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up the runtime class of the manager, so methods of a device-specific subclass
            // are visible.
            Class<?> c = Class.forName(tm.getClass().getName());
            final Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;

            Method m = c.getMethod("getSimCount");
            Object os = m.invoke(tm);
            if( os!=null){
                // Unboxes the Integer result; any failure leaves the count at 0.
                simNumber = (int) os;
            }

            Logger.debug(TAG, "zz99 isDualSim simCount:"+simNumber);
        } catch (Exception e) {
            //silent exception catch
        }
        // A count of 2 gives true; 1 or a failed call gives false.
        return simNumber>1;
    }
    private static Method findSimStateMethod(final Context context,final String methodName ){
        Method ret=null;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String predictedMethodName = methodName;

        try {

            final Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());

            final Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            // getMethod finds only public methods, inherited ones included; failures return null.
            final Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);
            ret = getSimStateGemini;
        } catch (final Exception e) {
            Logger.d(TAG, "getSIMStateBySlot: predictedMethodName=" + predictedMethodName, e);
        }

        return ret;
    }


    /**
     * Matches the text after the last dot of each Method.toString() case-insensitively. Example:
     * "public int android.telephony.TelephonyManager.getSimState(int)" yields "getSimState(int)".
     * This works when that tail is the name plus an int parameter list with no throws clause.
     */
    public static boolean hasMethod(final Context context, final String predictedMethodName) {

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            final Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            final Method[] methods = telephonyClass.getMethods();
            for (int idx = 0; idx < methods.length; idx++) {
                Method method = methods[idx];
                if (method != null) {
                    String data = methods[idx].toString();
                    int pos = data.lastIndexOf(".") + 1;
                    if (pos > 0) {
                        String rest = data.substring(pos);
                        if (rest.equalsIgnoreCase(predictedMethodName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }


    private static volatile TelephonyInfo instance_;
    @Override
    public String toString() {
        return "TelephonyInfo [isDualSimLolipop=" + dualSim
                + ", getSimStateMethod=" + getSimStateMethod + "]";
    }
    /**
     * Signals that the per-slot state method could not be used or gave no value.
     */
    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(final String info) {
            super(info);
        }

        public GeminiMethodNotFoundException(final Exception e) {
            super(e);
        }
    }


}
