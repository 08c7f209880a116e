package org.OpenUDID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one device id shared by the apps that carry an OpenUDID service. sync asks each such
 * service for its id and takes the one most of them hold; with none known it makes a new random
 * id. The id is kept in the "openudid_prefs" preferences, which OpenUDIDService answers from.
 */
public final class OpenUDID implements ServiceConnection {
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";
    public static final String ACTION_GET_UDID = "org.OpenUDID.GETUDID";

    /**
     * Set only after the id is settled. initialized is volatile and written after openUdid, so a
     * caller who sees isInitialized true also sees the id.
     */
    private static String openUdid;
    private static volatile boolean initialized;

    private final Context context;
    private final List<ResolveInfo> services;
    /** How many services answered each id. */
    final Map<String, Integer> counts = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();

    private OpenUDID(Context context, List<ResolveInfo> services) {
        this.context = context;
        this.services = services;
    }

    /**
     * Loads the stored id, or starts asking the other apps' services for theirs.
     */
    public static void sync(Context context) {
        // The application context keeps the service bindings from depending on the caller's
        // lifetime.
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREF_KEY, null);
        // A stored id wins, and no service is asked.
        if (stored != null) {
            openUdid = stored;
            initialized = true;
            return;
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(ACTION_GET_UDID), 0);
        // Copied into a list of its own because next removes entries as it goes.
        new OpenUDID(app, found == null ? new ArrayList<ResolveInfo>() : new ArrayList<ResolveInfo>(found)).next();
    }

    public static String getOpenUDID() {
        return openUdid;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Binds the next service, or settles the id when none is left. */
    private void next() {
        // Services that refuse the bind are skipped. After a successful bind this returns, and
        // onServiceConnected carries on, so services are asked one at a time.
        while (!services.isEmpty()) {
            ResolveInfo info = services.remove(0);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return;
            }
        }
        settle();
    }

    private void settle() {
        String id;
        if (!counts.isEmpty()) {
            List<String> ids = new ArrayList<String>(counts.keySet());
            Collections.sort(ids, new UdidComparator(this));
            id = ids.get(0);
        } else {
            // BigInteger.toString drops leading zeros, so a new id can be shorter than 16 hex
            // digits.
            id = new BigInteger(64, random).toString(16);
        }
        // commit writes before openUdid and initialized are set, so an id reported as ready is
        // already stored.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY, id).commit();
        openUdid = id;
        initialized = true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // A fresh number for each call. The reply must give it back first and the id after
                // it.
                int nonce = random.nextInt();
                data.writeInt(nonce);
                // Flags 0 make a blocking call that returns once the reply is filled.
                service.transact(1, data, reply, 0);
                // An answer that does not echo the number is not an OpenUDID service.
                if (reply.readInt() == nonce) {
                    String id = reply.readString();
                    // Null ids are not counted.
                    if (id != null) {
                        Integer count = counts.get(id);
                        counts.put(id, count == null ? 1 : count + 1);
                    }
                }
            } catch (RemoteException ignore) {
                // that service is skipped
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        // Unbinds before binding the next service, so at most one binding is held at a time.
        context.unbindService(this);
        next();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
