/*
 * Watches connectivity broadcasts and decides whether network use is permitted, combining the
 * active network, roaming status and user preferences. Work that needs the network is posted into
 * a queue and drained on the shared queue executor once the network is allowed. Registered
 * ConnectListeners are notified when a transition to a valid connection is seen, and a change to
 * the data-in-roaming preference also triggers this refresh. startListening registers the receiver
 * and refreshes once; stopListening unregisters it and cancels the roaming notification.
 */
package com.evririo.lockscreen.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.partner.lifecycle.LifecycleCallback;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionStateListener extends BroadcastReceiver implements LifecycleCallback{
    
	/**
	 * Guards against registering the receiver twice or unregistering one that was never
	 * registered; it changes only inside the synchronized start and stop methods.
	 */
	private boolean listening = false;

    private Context mContext;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    
    private Notification notification = null;
    private NotificationManager mNotificationManager; 

    private SignalStrength signalStrength;

    /**
     * Last connection validity seen by onReceive; listeners are refreshed only on the
     * false-to-true edge.
     */
    private boolean lastConnected = false;
    
	private SharedPreferences mPreferences;

	/**
	 * Tasks waiting for an allowed network; posting, draining and notification can happen on
	 * different threads, hence a concurrent queue.
	 */
	private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    
	/**
	 * Keeps insertion order; iteration copies it under its own lock, since a synchronizedSet must
	 * be locked by hand while iterated.
	 */
	private final Set<ConnectListener> connectListeners = Collections.synchronizedSet(new LinkedHashSet<ConnectListener>());
	
	private final Runnable tasksRunner;
	
	private static final String TAG = ConnectionStateListener.class.getSimpleName();
	/**
	 * Constructor for ConnectionStateListener
	 * @param telephonyManager
	 */
	public ConnectionStateListener(TelephonyManager telephonyManager, Context context) {
    	mContext = context;
    	connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	this.telephonyManager = telephonyManager;

        this.telephonyManager.listen(new SignalListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        
        // Drains whatever is queued when it starts, so several submissions of this runner never
        // run a task twice; tasks added during the loop wait for a later submission.
        tasksRunner = new Runnable() {
			
			@Override
			public void run() {	
				List<Runnable> tasks = new ArrayList<Runnable>();
				taskQueue.drainTo(tasks);
				
				Logger.debugFormat(TAG, "TasksRunner: tasks=%d", tasks.size());

				for(Runnable task : tasks){
					try {
						task.run();
					} catch (Throwable tr) {
						// A failing task goes to the thread's uncaught exception handler instead
						// of propagating, so the remaining drained tasks still run; with no
						// handler the throwable is dropped.
						final Thread currentThread = Thread.currentThread();
						final Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
						if (null != handler) {
							handler.uncaughtException(currentThread, tr);
						}
					}
				}
			}
		};
		
		ExecutorService executor = ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
		ExecutorCompletionService<String> completionService = new ExecutorCompletionService<String>(executor);
		// Registers the preference listener from a task on the queue executor, so getPreferences
		// first loads the preferences there.
		completionService.submit(new Callable<String>() {

			@Override
			public String call() throws Exception {
			  
			    prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			        @Override
			        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			            if ("setting_data_in_roaming".equalsIgnoreCase(key)) {
			                refreshIfConnected();
			            }
			        }
			    };
			    getPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
				
			    return null;
		    }
		});
    }
	
	private final class SignalListener extends PhoneStateListener {
    }
	
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; without
	 * this reference the listener could be garbage collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

	@Deprecated
    public static final ConnectionStateListener getInstance(){
    	return Application.getInstance().getComponent(ConnectionStateListener.class);
    }

    /**
     * Checks data network connection state
     * @return true in case of network connection is possible, false - opposite
     */
    public boolean isNetworkAllowed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // With the wifi-only preference set, only a connected Wi-Fi network counts; otherwise any
        // connection that passes isConnectionValid counts, including its roaming check.
        return sharedPreferences.getBoolean(mContext.getResources().getString(R.string.setting_wifi_only_pref_key), false) ? isWifiConnected() : isConnectionValid();
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Both checks are needed: available alone means Wi-Fi could connect, not that it has.
        if (wifiInfo.isAvailable() && wifiInfo.isConnected()) {
            Logger.debug(TAG, "WIFI network available");
            isWifiConnected = true;
        } else {
            Logger.debug(TAG, "No WIFI network available");
        }
        return isWifiConnected;
    }

    /**
     * Queued tasks are submitted before listeners are notified; each step rechecks
     * isNetworkAllowed itself.
     */
    private void refreshConnectListeners() {
        runQueuedTasks();

        notifyConnectListeners();
    }
    
    public synchronized void startListening(){
		if(!listening){
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(this, filter);
			// Initial refresh, so queued tasks and listeners are served at once if a connection
			// already exists when listening starts.
			refreshIfConnected();
            listening = true;
		}
    }
    
    public synchronized void stopListening(){
    	if(listening){
    		mContext.unregisterReceiver(this);
    		mNotificationManager.cancel(R.id.notification_in_roaming);
    		listening = false;
    	}
    }

    @Override
	public void onReceive(Context context, Intent intent) {
	    final boolean connectionIsValid;
	    
	    // EXTRA_NO_CONNECTIVITY true means there is no network, so validity is its negation;
	    // without the extra the active network is queried directly.
	    if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) { 
	    	connectionIsValid = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	    } else {
	        Logger.debug(TAG, "Could not find intent's extra:" + ConnectivityManager.EXTRA_NO_CONNECTIVITY);
	        connectionIsValid = isConnectionValid();
	    }
	    
		// Only the transition into a valid connection refreshes, so repeated broadcasts while
		// connected do not notify again. Example: a sequence of false, true, true refreshes once,
		// on the second broadcast.
		if (connectionIsValid && !lastConnected) {
		    refreshIfConnected();
		}
		lastConnected = connectionIsValid;
    }

	private void refreshIfConnected() {
	    if (isConnectionValid()) {
	        refreshConnectListeners();
	    }
	}
    
    // On an exception the connection is treated as valid
    private boolean isConnectionValid() {
        // Example: connected and roaming with the roaming preference off gives false; connected
        // and not roaming gives true; no active network gives false.
        boolean isValid = true;
        try {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                boolean isConnected = networkInfo.isConnected();

                if (!isConnected) {
                    isValid = false;
                } else {
                    boolean isRoaming = isRoaming();
                    if (isRoaming) {
                        isValid = isDataInRoamingAllowed();
                    }
                }
            } else {
                isValid = false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "isValidConnect() - exception is thrown! " + e);
        }
        return isValid;
    }

    public boolean isDataInRoamingAllowed(){
    	final SharedPreferences sp = getPreferences();
    	final String key = mContext.getString(R.string.setting_data_in_roaming);
    	final boolean res = sp.getBoolean(key, false);
    	return res;
    }
    
    public boolean isRoaming(){
    	boolean result = false;
    	final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Roaming is reported only for a connected mobile network; Wi-Fi or no network gives
        // false.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
            result = networkInfo.isRoaming();
        }
        return result;
    }
 
    /**
     * Returns SignalStrength Object which contains signal strength information or null if isn't available
     */
    public SignalStrength getSignalStrength() {
    	return signalStrength;
    }

	public void postTask(Runnable task){
		// Queues first and then tries to run; if the network is not allowed, the task waits until
		// a later refresh drains it.
		taskQueue.offer(task);
		runQueuedTasks();
	}

	private void runQueuedTasks(){
		// Submits nothing when the queue is empty, so refreshes without pending work do not occupy
		// the executor.
		if(isNetworkAllowed() && !taskQueue.isEmpty()){
			ExecutorService executor = ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
			executor.submit(tasksRunner);
		}
	}
	
	private void notifyConnectListeners(){

		if(isNetworkAllowed()){
			Set<ConnectListener> listeners;
			synchronized (connectListeners) {
				// Listeners are called on a copy, so they can add or remove listeners while being
				// notified; the HashSet copy does not keep registration order.
				listeners = new HashSet<ConnectListener>(connectListeners);
			}
			
			for (ConnectListener listener : listeners) {
				String tag = TAG;
				Logger.debug(tag , "runConnectListenerSet() - calling listener: " + listener.getClass().getSimpleName() + listener);
				listener.onConnectionChanged(mContext);
			}
		}
	}
	
	private SharedPreferences getPreferences(){
		// Loaded on first use and reused by later calls.
		if(mPreferences == null){
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		return mPreferences;
	}

	public void addConnectListener(ConnectListener listener) {
		synchronized (connectListeners) {
			connectListeners.add(listener);
		}
	}
	
	public boolean removeConnectListener(ConnectListener listener) {
		synchronized (connectListeners) {
			return connectListeners.remove(listener);
		}
	}
}
