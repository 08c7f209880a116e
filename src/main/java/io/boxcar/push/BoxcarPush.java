package io.boxcar.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import io.boxcar.push.model.BXCNotification;
import io.boxcar.push.model.parse.NotificationParser;
import io.boxcar.push.queue.TaskQueue;
import io.boxcar.push.registration.NotificationListenerAdapter;
import io.boxcar.push.registration.RegistrationManager;
import io.boxcar.push.state.RegistrationMachine;
import io.boxcar.push.rest.RegistrationListener;
import io.boxcar.push.rest.RegistrationService;
import io.boxcar.push.rest.VolleyRestService;
import io.boxcar.push.storage.PushStorage;
import io.boxcar.push.storage.StorageException;
import io.boxcar.push.storage.Transaction;
import io.boxcar.push.storage.sqlite.SqliteStorage;
import io.boxcar.push.util.EndpointMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * BoxcarPush main entry point
 */
public final class BoxcarPush {

	/**
	 * Keyed by the exact host string an Endpoint carries, including a path where one is given.
	 * initialize rejects any host missing here or one its matcher rejects.
	 */
	private static final Map<String, EndpointMatcher> configs = new HashMap<String, EndpointMatcher>();
	static {
		EndpointMatcher config = new EndpointMatcher("staging.pushvendor.example", "http", 8001);
        configs.put(config.getHost(), config);

        config = new EndpointMatcher("api.pushvendor.example", "https", 443);
        configs.put(config.getHost(), config);

        config = new EndpointMatcher("console.pushvendor.example", "https", 443);
        configs.put(config.getHost(), config);

        config = new EndpointMatcher("legacy.pushvendor.example", "https", 443);
        // Verified hosts are accepted, but initialize logs them as obsolete.
        config.setVerified(true);
        configs.put(config.getHost(), config);

        // A key with a path matches only an Endpoint whose host is that same full string.
        config = new EndpointMatcher("legacy.pushvendor.example/api/push", "https", 443);
        config.setVerified(true);
        configs.put(config.getHost(), config);

        config = new EndpointMatcher("10.0.2.2", "http", 8001);
        config.setVerified(false);
        configs.put(config.getHost(), config);
	}
	
    /**
     * Guards instance and initialized. The static synchronized methods lock on the class instead.
     */
    static final Object lock = new Object();
    static BoxcarPush instance = null;
    
    /**
    * Forwards events to every registered listener through its handler
    */
    final PushListener dispatcher = new ListenerDispatcher(this);

    /**
     * Registered listeners and the handlers their callbacks are posted to
     */
    final WeakHashMap<PushListener, Handler> listeners = new WeakHashMap<PushListener, Handler>();
    
    /**
     * A context necessary to call some android resources 
     */
    Context context;
    
    private static String notInitializedMessage = "Framework not initialized";
        
    /**
    * Callback for all registration activities.
    * No-op by default.
    */
    private final RegistrationListener registrationCallback = new NoopRegistrationCallback(this);
    
    private final NotificationListenerAdapter eventCallback = new DispatchingEventCallback(this);

    /**
    * Back-end API specific to the library.
    */
    private RegistrationService api;

    /**
    * Registrar manages the state of a registration life cycle of a device with a given endpoint.
    */
    private RegistrationManager registrar;
    
    /**
    * Queue running the background tasks
    */
    private TaskQueue taskQueue;

    private boolean initialized;
    
    private Endpoint config;
    
    private PushStorage database;

    /**
     * The queue is created eagerly. A failure is logged and leaves taskQueue null instead of
     * failing construction.
     */
    private BoxcarPush(){
    	initialized = false;
    	taskQueue = null;
    	if (taskQueue == null) {
	        try {
	            taskQueue = new TaskQueue();
	        } catch (Throwable ignore) {
	            Log.e("BXCF", "Error starting task queue", ignore);
	        }
	    }
	    else if (!taskQueue.isRunning()) {
	        try {
	            taskQueue.ensureStarted();
	        } catch (InterruptedException ignore) {
	            Log.e("BXCF", "Error restarting taskQueue", ignore);
	        }
	    }
    }
    
    /**
     * Allows to obtain the support status of the push notifications on the given platform
     * @param context the calling application context
     * @return the support status
     * @throws PushException if the library is not initialized
     */
    public static synchronized SupportStatus getSupportStatus(Context context) throws PushException {
    	checkInitialized();        
        return instance.registrar.getProvider().checkSupport(context);
    }
    
    /**
     * Returns the url of the notification, either the defined html generated for rich notification or the original notification
     * url, depending on the type of notification
     * 
     * @param notification The notification to get the url from
     * @return The url as a String
     * @throws PushException Fire this exception if the library is not initialized
     */
    public static String getNotificationUrl(BXCNotification notification) throws PushException {
    	checkInitialized();
    	if (notification.isRichPush()) {
    		StringBuilder builder = new StringBuilder();
    		builder.append(instance.config.url);
    		builder.append("/push-");
    		builder.append(notification.getId());
    		builder.append(".html");
    		return builder.toString();
    	} else {
    		return notification.getUrl();
    	}
    }
    
    /**
     * Obtains the current registrations as a list of strings
     * @return The corresponding list
     * @throws PushException Fire this exception if the library is not initialized
     */
    public static synchronized List<String> getRegistrations() throws PushException {
    	checkInitialized();
    	return instance.registrar.getLastTags();
	}
	
    /**
     * Used to feed the incoming notifications from the Push Notification Service
     * @param context The calling context
     * @param intent The message that comes from the Push Notification Service
     * @throws PushException if the library is not initialized
     */
	public static synchronized void handleMessage(Context context, Intent intent) throws PushException {
		checkInitialized();
        Bundle extras = intent.getExtras();
        
        try {
            // A storage failure leaves the transaction unsuccessful, but delivery and listener
            // dispatch still run. Only a JSON parse failure stops them.
            BXCNotification notification = NotificationParser.fromBundle(extras);
            Transaction transaction = instance.database.beginTransaction(false);
            try {
                instance.database.saveNotification(notification);
                instance.database.purgeOldNotifications();
                transaction.finish();
            } catch (StorageException ignore) {
                // a storage failure does not stop the delivery
            } finally {
                // Ended in every case, so a failed persist never leaves the transaction open.
                instance.database.endTransaction(transaction);
            }
            instance.config.notifier.deliver(context, notification);
            instance.dispatcher.onNotification(notification);
        } catch (JSONException e) {
            Log.e("BXCF", "Wrong notification format", e);
        }	
	}
	
    // Private interface

    private synchronized static void initialize(Context context, PushListener listener, Endpoint config, Handler handler, String boxcarAppName) {
    	// Prevent CPU from going to sleep
    	PowerManager.WakeLock mWakeLock = acquireWakeLock("BXCFStart", context);
    	// Runs under a wake lock that is released in finally. A repeated call returns at once, so
    	// a second listener or endpoint passed here is ignored.
    	try {
        	if (isInitialized()) {
                Log.i("BXCF", "BXCF already initialized");
                return;
            }
            // Falls back to "1.0" when the package cannot be looked up.
            String appVersion = getAppVersion(context);
            // Consistency checks
            EndpointMatcher matcher = configs.get(config.host);
            // An unknown host, or one its matcher rejects, throws before any state is set.
            if (matcher != null && matcher.matches(config)) {
            	//everything ok
            	if (matcher.getVerified()) {
            		Log.w("BXCF", config.host + " host is obsolete!. You should set it to console.pushvendor.example");
            	}
            } else {
            	throw new RuntimeException("Wrong or unknown host configuration for " + config.host);
            }
            
            BoxcarPush boxcar = getInstance();
            /* Bind the database */
            boxcar.database = new SqliteStorage(context, "BXCF");
              
            boxcar.config = config;// register the endpoint configuration
            
            // Multiple-listener events: onRegistered, onUnregistered, onNotification...
            synchronized (boxcar.listeners) {
                // Listeners are held weakly, so a listener with no other reference is dropped and
                // gets no further events.
                boxcar.listeners.put(listener, handler); //new Handler() goes here
            }
            // The application context is kept so the singleton does not hold on to the caller's
            // Activity.
            boxcar.context = context.getApplicationContext();
            
            /*
             * Setup the REST helper: this API wraps all endpoints to the backend
             */
            boxcar.api = new VolleyRestService(config.scheme, config.host, config.port, config.appKey, config.appSecret, boxcar.context);

            /*
             * Register the default registration callback
             */
            boxcar.api.addListener(boxcar.registrationCallback);

            /* Manager for registrations */
            instance.registrar = new RegistrationMachine(context, boxcar.database, config, boxcar.taskQueue, boxcar.eventCallback, boxcar.api, Build.VERSION.RELEASE, appVersion, boxcarAppName);
            
            // Set last, so a failure above leaves the SDK uninitialized and every checked call
            // throws PushException. Set under lock, which isInitialized reads it under.
            synchronized (lock) {
                boxcar.initialized = true;
            }
        } finally {
            // Always release the lock
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }
	    
    /**
     * Initialize the Push notification framework to register the endpoint with the default handler
     * @param context the calling context
     * @param listener the listener receiving the push events
     * @param config the endpoint configuration
     * @param boxcarAppName the application name handed to the registration manager
     */
    public synchronized static void initialize(Context context, PushListener listener, Endpoint config, String boxcarAppName) {
    	// new Handler() binds to the calling thread's Looper. This call must therefore run on a
    	// thread that has one, and all listener callbacks arrive on that thread.
    	initialize(context, listener, config, new Handler(), boxcarAppName);
    }
   
    /**
     * Registers the device with the given tags and email.
     * @param email String to pair the device to an email-based "account"
     * @throws PushException in case the SDK isn't initialized
     */
    public synchronized static void subscribe(Context context, List<String> tags, String email) throws PushException {
        checkInitialized();
        instance.registrar.register(context, tags, email);
    }

    
    
    /**
     * Removes the given object as subscriber of all prebuilt broadcast events.
     *
     * @param listener The listener to remove.
     * @throws PushException in case the SDK isn't initialized
     */
    public static synchronized void removeListener(PushListener listener) throws PushException {
    	checkInitialized();
        BoxcarPush instance = BoxcarPush.instance;
        // Also locks the map, because dispatch iterates it under that lock.
        synchronized (instance.listeners) {
            instance.listeners.remove(listener);
        }
    }

    /**
     * Note that the caller must make sure to release the returned wakelock.
     * Make sure this is in the manifest:
     * `<uses-permission android:name="android.permission.WAKE_LOCK"/> `
     *
     */
    static PowerManager.WakeLock acquireWakeLock(String lockTag, Context context) {
        // The caller owns the release. Up to API 10 the lock has no timeout and is held until
        // released. Later versions let it expire after 5000 ms, so release only while isHeld().
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            wl.acquire();
        } else {
            final long delay = 5000;// 5 seconds
            wl.acquire(delay);
        }
        return wl;
    }
    

    /**
     * Returns the current device registrar for those who really know what they're doing.
     *
     * @throws PushException in case the SDK isn't initialized
     */
    protected static synchronized RegistrationManager getRegistrar() throws PushException {
    	checkInitialized();
        return instance.registrar;
    }
    
    private static String getAppVersion(Context context) {
        String appVersion = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo. versionName;
        } catch (PackageManager.NameNotFoundException ignore) {}

        return appVersion;
    }

    private static void checkInitialized() throws PushException {
        if (!isInitialized()) {
            throw new PushException(notInitializedMessage);
        }
    }

    /**
     * Returns a singleton instance.
     */
    private static BoxcarPush getInstance() {
        // Only creates the object. initialized stays false until initialize completes.
        synchronized (lock) {
            if (instance == null) {
                instance = new BoxcarPush();
            }
            return instance;
        }
    }
    
    private static boolean isInitialized() {
    	synchronized (lock) {
            return instance != null && instance.initialized;
        }
    }
}
