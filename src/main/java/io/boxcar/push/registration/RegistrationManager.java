/*
 * Contract for the object that owns push registration. It receives provider callbacks, is started
 * with a context, registers tags and an alias, accepts state changes, and exposes its endpoint,
 * provider and most recent tags. TimeoutTask changes its state through setState.
 */
package io.boxcar.push.registration;

import android.content.Context;

import io.boxcar.push.Endpoint;
import io.boxcar.push.PushException;
import io.boxcar.push.provider.BaseProvider;
import io.boxcar.push.provider.ProviderCallback;
import io.boxcar.push.state.State;

import java.util.List;

public interface RegistrationManager extends ProviderCallback {

    public void start(Context context);

    public void register(Context context, List<String> tags, String alias) throws PushException;

    public void setState(State state);

    public Endpoint getEndpoint();

    public BaseProvider getProvider();

    public List<String> getLastTags();

}
