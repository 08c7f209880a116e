/*
 * Holds the registration state machine: the current State, the push provider, storage, the REST
 * client and the task queue that carries gateway events and register requests. Those events are
 * posted as tasks, and the tasks call the matching handler on the current state and store the
 * returned State in the state field. The constructor chooses the starting state from stored data.
 * Helpers here read and write stored values such as tags, alias, registration time and
 * fingerprint, each inside its own storage transaction.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import io.boxcar.push.BoxcarPush;
import io.boxcar.push.Endpoint;
import io.boxcar.push.PushException;
import io.boxcar.push.PushListener;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.AmazonProvider;
import io.boxcar.push.provider.BaseProvider;
import io.boxcar.push.provider.GcmProvider;
import io.boxcar.push.provider.NokiaProvider;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueue;
import io.boxcar.push.queue.TaskQueueException;
import io.boxcar.push.registration.RegistrationException;
import io.boxcar.push.registration.RegistrationManager;
import io.boxcar.push.rest.RESTException;
import io.boxcar.push.rest.RegistrationService;
import io.boxcar.push.rest.RequestSigner;
import io.boxcar.push.storage.PushStorage;
import io.boxcar.push.storage.StorageException;
import io.boxcar.push.storage.Transaction;
import io.boxcar.push.util.ServerTime;

import org.OpenUDID.OpenUDID;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Central state machine for registration. The machine starts in an initial state and moves between
 * states; state transitions are queued as tasks on the task queue.
 */
public final class RegistrationMachine implements RegistrationManager {

    /**
     * Cached after the first successful UDID wait; while it is null, each createRegistration call
     * waits again.
     */
    String udid = null;

    Endpoint endpoint;

    String appName;
    String deviceName;
    /**
     * Starts at 0; RegisterTask sets it to 1 on each request.
     */
    int registrationCount;
    /**
     * Starts true and is passed into each registration that createRegistration builds.
     */
    boolean isNew;
    String osVersion;

    Context appContext;

    /**
     * Cleared by RegisterTask and by finishRegistrationRequest.
     */
    String pendingId;

    PushListener listener;
    TaskQueue taskQueue;
    PushStorage store;
    RegistrationService restClient;
    BaseProvider deviceProvider;

    /**
     * Current state. The constructor always sets it, and event handlers replace it with the State
     * they return.
     */
    State state;

    public RegistrationMachine(final Context appContext,
                               PushStorage store,
                               Endpoint endpoint,
                               TaskQueue tq,
                               PushListener listener,
                               RegistrationService restClient,
                               String osVersion,
                               String appName,
                               String deviceName) {
        // The public constructor forwards to the private one; the trailing byte argument is not
        // read.
        this(appContext, store, endpoint, tq, listener, restClient, osVersion, appName, deviceName, (byte) 0);
    }

    private RegistrationMachine(final Context appContext, PushStorage store, Endpoint endpoint, TaskQueue tq,
                                PushListener listener, RegistrationService restClient, String osVersion, String appName, String deviceName, byte _ign) {
        this.endpoint = endpoint;
        this.store = store;
        this.taskQueue = tq;
        this.listener = listener;
        this.osVersion = osVersion;
        this.appName = appName;
        this.deviceName = deviceName;
        this.isNew = true;
        this.registrationCount = 0;
        this.pendingId = null;
        this.state = null;


        // OpenUDID is only synced when the endpoint is enabled. waitForUdid likewise returns false
        // for a disabled endpoint, which leaves udid null.
        if (endpoint.isEnabled()) {
            OpenUDID.sync(appContext);
        }

        this.restClient = restClient;
        // The application context is kept rather than the one passed in.
        this.appContext = appContext.getApplicationContext();

        // Providers are tried in order: Amazon when available, else Nokia when available, else GCM
        // as the fallback.
        this.deviceProvider = AmazonProvider.isAvailable(appContext) ? new AmazonProvider(this) :
                NokiaProvider.isAvailable(appContext) ? new NokiaProvider(this) : new GcmProvider(this);

        // Initialize state
        String registrationId = loadRegistrationId();
        if (this.state != null) {
            this.state = this.state;
        }
        else {
            // A failed read of the success flag or the stored app id yields false or null, and
            // either one forces the reset path below.
            boolean last = loadLastRegisterSuccess();
            String appId = appName != null && appName.trim().length() > 0 ? appName : "unknownApp";
            String lastId = loadStoredAppId();

            boolean appIdChanged;
            if (lastId == null) {
                appIdChanged = appId != null;
            }
            else {
                // A null or blank appName counts as "unknownApp", the name the reset path stores. It
                // counts as changed when the values differ; for example, stored "app" against "  "
                // is a change.
                appIdChanged = appId.equals(lastId) == false;
            }

            boolean fingerprintChanged = false;

            lastId = loadStoredFingerprint();
            // The signature counts as changed when the stored value is null and the new one is
            // not, when the new one is null and a stored value exists, or when the two strings
            // differ. The new value is then saved on either path.
            String str = this.endpoint.computeSignature();
            if (lastId == null) {
                fingerprintChanged = str != null;
            }
            else {
                fingerprintChanged = str == null || str.equals(lastId) == false;
            }
            if (fingerprintChanged) {
                str = this.endpoint.computeSignature();
                storeFingerprint(str);

            }
            // All four must hold to restore the saved registration: unchanged fingerprint,
            // unchanged app id, a stored registration id and a true last-success flag. Otherwise
            // the reset path runs.
            if (fingerprintChanged == false && appIdChanged == false && registrationId != null && last == true) {
                // The device name is compared with the stored one in the same way. On a change the
                // new name is saved, but the state starts as UnregisteredState.
                str = deviceName != null && deviceName.trim().length() > 0 ? deviceName : null;
                lastId = loadStoredDeviceName();

                boolean toRegister;
                if (lastId == null) {
                    toRegister = str != null;
                } else {
                    toRegister = str == null || str.equals(lastId) == false;
                }
                if (toRegister) {
                    this.storeDeviceName(deviceName);
                }

                // The stored id becomes the REST client's device token even when a device-name
                // change starts the machine in UnregisteredState.
                restClient.setDeviceToken(registrationId);
                List tagList = getLastTags();

                // No stored tags means an empty list, not null, in the restored registration.
                if (tagList == null) {
                    tagList = new ArrayList();
                }
                BXCRegistration reg = createRegistration(loadLastAlias(), tagList);
                this.state = toRegister ? new UnregisteredState(this) : new RegisteredP1State(this, registrationId, reg);
            }
            else {
                // Reset path. It stores the app name ("unknownApp" when null or blank) and clears
                // both the stored registration id and the client token.
                this.storeAppName(appId);
                this.setRegistrationId(null);
                this.state = new UnregisteredState(this);
            }
        }
    }

    @Override
    public void setState(final State state) {
        try {
            // Does not assign the state field. It only posts a StateTimeoutTask carrying the given
            // state, and a queue failure is logged and dropped.
            taskQueue.post(new StateTimeoutTask(this, state));
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error queuing onStateTimeout task", e);
        }
    }

    /**
     * Rethrows the throwable to sort it by type. Only a RESTException whose response field is null
     * returns true; any other RESTException or throwable returns false. Example: a RESTException
     * with a response set gives false.
     */
    public static boolean isUnregisteredError(Throwable e) {
        try {
            throw e;
        } catch (RESTException re) {
            return re.response == null;
        } catch (Throwable t) {
            return false;
        }
    }

    /* Storage Methods */

    private void storeAppName(String name) {
        // Write helpers call finish only when the write returns normally. endTransaction runs in
        // every case, and a StorageException is dropped.
        Transaction transaction = store.beginTransaction(false);
        try {
            store.setAppId(name);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }
    }

    private void storeDeviceName(String name) {
        Transaction transaction = store.beginTransaction(false);
        try {
            store.setLastDeviceName(name);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }
    }

    private void storeFingerprint(String id) {
        Transaction transaction = store.beginTransaction(false);
        try {
            store.setConfigFingerprint(id);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }
    }

    private String loadRegistrationId() {
        Transaction transaction = store.beginTransaction(true);
        String regid = null;
        try {
            regid = store.getRegistrationId();
            transaction.finish();
        } catch (StorageException e) {
            // swallow
        } finally {
            store.endTransaction(transaction);
        }

        return regid;
    }

    private String loadStoredAppId() {
        // Read helpers return null or false when storage throws, so callers cannot tell a failed
        // read from a missing value.
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.getAppId();
        } catch (StorageException e) {
            return null;
        } finally {
            store.endTransaction(transaction);
        }
    }

    /**
     * Called from ping success, successful REST registration and each incoming push intent. It
     * stamps the current device time and also sets the last-success flag that the constructor
     * checks.
     */
    void recordRegistrationTime() {
        Date date = Calendar.getInstance().getTime();
        Transaction transaction = store.beginTransaction(false);
        try {
            store.setLastRegistration(date);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }

        storeLastRegisterSuccess(true);
    }


    private Date loadLastRegistrationTime() {
        Date date = null;
        Transaction transaction = store.beginTransaction(true);
        try {
            date = store.getLastRegistration();
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }

        return date;
    }

    private String loadLastAlias() {
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.getLastAlias();
        } catch (StorageException e) {
            return null;
        } finally {
            store.endTransaction(transaction);
        }
    }

    private String loadStoredDeviceName() {
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.getLastDeviceName();
        } catch (StorageException e) {
            return null;
        } finally {
            store.endTransaction(transaction);
        }
    }

    private String loadStoredFingerprint() {
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.getConfigFingerprint();
        } catch (StorageException e) {
            return null;
        } finally {
            store.endTransaction(transaction);
        }
    }

    private boolean loadLastRegisterSuccess() {
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.isLastRegisterSuccess();
        } catch (StorageException e) {
            return false;
        } finally {
            store.endTransaction(transaction);
        }
    }

    private boolean isStoredUnregistered() {
        Transaction transaction = store.beginTransaction(true);
        try {
            return store.isUnregistered();
        } catch (StorageException e) {
            return false;
        } finally {
            store.endTransaction(transaction);
        }
    }

    void storeLastRegisterSuccess(boolean val) {
        Transaction transaction = store.beginTransaction(false);
        try {
            store.setLastRegisterSuccess(val);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }
    }

    /* Local methods */
    BXCRegistration createRegistration(final String alias, final List<String> tags) {

        // Get the UDID
        if (udid == null) {
            // waitForUdid may sleep up to six times 500 ms, about three seconds, before giving up.
            boolean initialized = waitForUdid();
            if (initialized) {
                // Kept in the field so later registrations skip the wait.
                udid = OpenUDID.getOpenUDID();
                new StringBuilder("UDID: ").append(udid);
            }
            else {
                Log.w("BXCF", "UDID not initialized");
            }
        }

        // The timestamp comes from ServerTime rather than the device clock.
        Date now = ServerTime.getServerDate();

        String sig;
        try {
            // The signature is computed from the sender id. When the SHA algorithm is missing, the
            // registration goes ahead with an empty signature.
            sig = RequestSigner.sign(this.endpoint.getSenderId());
        } catch (NoSuchAlgorithmException e) {
            Log.w("BXCF", "SHA algorithm not present");
            sig = "";
        }

        BXCRegistration reg = new BXCRegistration(alias, udid, now, endpoint.getEnvironment(),
                isNew, tags, appName, osVersion, sig);
        // The raw constructor value is used here, not the blank-checked one used at start-up.
        reg.setName(deviceName);

        return reg;
    }

    private boolean waitForUdid() {
        boolean result = false;
        if (endpoint.isEnabled()) {
            result = OpenUDID.isInitialized();

            int c = 0;
            // Up to six extra checks, 500 ms apart. An interrupt counts as one attempt and the
            // loop continues, so the wait ends after six tries either way.
            while (!result && c < 6) {
                try {
                    Thread.sleep(500);
                    result = OpenUDID.isInitialized();
                    c++;
                } catch (InterruptedException e) {
                    // Just go through again
                    c++;
                    result = false;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * True only when a registration time is stored and now minus that time is under
     * DateUtils.DAY_IN_MILLIS (86,400,000 ms). Example: a time stored 23 hours ago gives true, 25
     * hours ago gives false, and no stored time gives false. A stored time ahead of the clock
     * gives a negative period and counts as recent.
     */
    public final boolean isRecentlyRegistered() {
        boolean tRet = false;
        final Date date = loadLastRegistrationTime();
        if (date != null) {
            new StringBuilder("Last registration time: ")
                    .append(date);
            long period = 0;
            long current = new Date().getTime();
            long last = date.getTime();

            period = current - last;

            tRet = period < DateUtils.DAY_IN_MILLIS;
        }

        return tRet;
    }
    /* Manager Methods */

    @Override
    public BaseProvider getProvider() {
        return deviceProvider;
    }

    @Override
    public void start(Context appContext) {

        // Saved tags and alias are read here and passed into the CheckRegistrationTask.
        List<String> tags = getLastTags();
        String alias = loadLastAlias();

        // A failed read of the unregistered flag counts as not unregistered, so the check is still
        // queued; RegisterTask clears this flag.
        if (!isStoredUnregistered()) {
            try {
                try {
                    taskQueue.post(new CheckRegistrationTask(this, alias, tags, appContext));
                } catch (TaskQueueException e) {
                    // The wrapped exception is caught at once, so a queue failure is only logged
                    // and does not reach the caller.
                    throw new PushException(e);
                }
            } catch (PushException pushException) {
                Log.e("BXCF", "Error checking registration", pushException);
            }
        }

    }

    @Override
    public void onIntent(Context appContext, final Intent i) {
        // Each incoming push intent refreshes the stored registration time and success flag before
        // the message is dispatched.
        recordRegistrationTime();

        // Record push receipt and dispatch to the application
        try {
             BoxcarPush.handleMessage(appContext, i);
        }
        catch (PushException ex) {
            Log.e("BXCF", "Push notification received, but SDK isn't initialized. Can't deliver to app.", ex);
        }
    }

    @Override
    public void onRegistrationId(Context appContext, String pushId) {
        try {
            // Gateway callbacks only post tasks; a queue failure is logged and the event is
            // dropped.
            taskQueue.post(new GatewayRegisteredTask(this, appContext, pushId));
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error enqueuing task", e);
        }
    }

    @Override
    public void onRecoverableError(Context appContext, String gcmError) {
        try {
            taskQueue.post(new GatewayRecoverableErrorTask(this, appContext, gcmError));
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error enqueuing task", e);
        }
    }

    @Override
    public void onError(Context appContext, String gcmError) {
        try {
            taskQueue.post(new GatewayRegistrationErrorTask(this, appContext, gcmError));
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error enqueuing task", e);
        }
    }

    @Override
    public void onUnregistered(Context appContext, String pushId) {
        try {
            taskQueue.post(new GatewayUnregisteredTask(this, appContext, pushId));
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error enqueuing task", e);
        }
    }

    @Override
    public void register(Context appContext, List<String> tags, String alias) throws PushException {
        // Rejects while a gateway or REST step is pending, since RegisteringGcmState and
        // RegisteringP1State return false and RegisteredP1State returns true. The check reads the
        // state at call time, before the task runs.
        if (state.isRollbackable() == false) {
            throw new RegistrationException("There is a pending request in process: " + state.getName());
        }
        try {
            taskQueue.post(new RegisterTask(this, alias, tags, appContext));
        } catch (TaskQueueException e) {
            throw new PushException(e);
        }
    }

    /* Accessors and Mutators */

    @Override
    public List<String> getLastTags() {
        // Returns null when nothing is stored or the read throws. tagsChanged and the constructor
        // treat null as no stored tags.
        Transaction transaction = store.beginTransaction(true);
        List<String> tags = null;
        try {
            tags = store.getLastTags();
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }

        return tags;
    }

    /**
     * A null or blank alias counts as none. Example: stored null against new "  " gives false, and
     * stored "home" against new null gives true.
     */
    public boolean isAliasChanged(String alias) {
        if (alias != null) {
            alias = alias.trim().length() > 0 ? alias : null;
        }
        String str = loadLastAlias();
        boolean flag;
        if (str == null) {
            flag = alias != null;
        }
        else {
            flag = alias == null || !alias.equals(str);
        }

        return flag;
    }

    public boolean tagsChanged(final List<String> newTags) {
        boolean tReturn = false;

        List<String> tags = this.getLastTags();
        if (tags == null) {
            tReturn = newTags != null;
        }
        else {
            // Compared as sets through containsAll in both directions, so order and duplicates are
            // ignored: [a, b] against [b, a, a] is unchanged. Stored null against new null is
            // unchanged, while stored null against an empty new list counts as changed.
            tReturn = newTags == null || tags.containsAll(newTags) == false || newTags.containsAll(tags) == false;
        }

        return tReturn;
    }

    public void setRegistrationId(String pushId) {
        // The REST client token is updated before storage, so it changes even if the stored write
        // throws; a null id is passed to both.
        restClient.setDeviceToken(pushId);

        Transaction transaction = store.beginTransaction(false);
        try {
            store.setRegistrationId(pushId);
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            store.endTransaction(transaction);
        }
    }

    /**
     * enqueueError, enqueueFailure and enqueueCheckRegistration log queue failures themselves.
     * enqueueReset, enqueueRegistered and enqueueGcmRegistration instead throw TaskQueueException
     * to the calling state.
     */
    public void enqueueError(Throwable e) {
        try {
            taskQueue.post(new ErrorDispatchTask(this, e));
        } catch (TaskQueueException te) {
            Log.e("BXCF", "Error enqueuing task", te);
        }
    }

    public void enqueueFailure(Throwable e) {
        try {
            taskQueue.post(new ListenerFailureTask(this, e));
        } catch (TaskQueueException te) {
            Log.e("BXCF", "Error enqueuing task", te);
        }
    }

    /**
     * Posts a ListenerSuccessTask; RegisteringP1State calls it after saving tags and alias and
     * after a successful ping.
     */
    public void enqueueCheckRegistration() {
        try {
            taskQueue.post(new ListenerSuccessTask(this));
        } catch (TaskQueueException te) {
            Log.e("BXCF", "Error enqueuing task", te);
        }
    }

    public void enqueueReset(Context appContext, boolean proceed) throws TaskQueueException {
        // proceed is passed unchanged to DeregisterTask; RegisteredP1State uses true from register
        // and false from checkRegistration.
        taskQueue.post(new DeregisterTask(this, appContext, proceed));
    }

    public void enqueueRegistered(Context appContext, BXCRegistration registration) throws TaskQueueException {
        taskQueue.post(new RestRegisterTask(this, appContext, registration));
    }

    /**
     * Starts the provider registration for a state; its result comes back as a gateway event.
     */
    void register(Context appContext, String senderId, BXCRegistration registration) throws ProviderException, TaskQueueException {
        enqueueGcmRegistration(appContext, senderId, registration);
    }

    void finishRegistrationRequest() {
        // Same reset of pendingId that RegisterTask does when it starts.
        pendingId = null;
    }

    public void enqueueGcmRegistration(Context appContext, String senderId, BXCRegistration registration) throws TaskQueueException {
        taskQueue.post(new GatewayRegisterTask(this, appContext, senderId, registration));
    }

    public void onP1RegistrationFailed(BXCRegistration reg, Throwable e) {
        final String stateName = state.getName();
        new StringBuilder()
                .append(stateName)
                .append(": ")
                .append("p1PushRegistrationFailed")
                .append(" ->");
        // Unlike the gateway callbacks, this calls the state handler directly instead of posting a
        // task, and keeps the returned state.
        state = state.onP1PushRegistrationFailed(reg, e);
        new StringBuilder("p1PushRegistrationFailed")
                .append(" -> ")
                .append(state.getName());
    }

    @Override
    public Endpoint getEndpoint() {
        return endpoint;
    }
}
