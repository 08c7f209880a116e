// Stand-in for the Facebook SDK's Session (sign-in is not rebuilt here): keeps a session's state and token; opening one reports that sign-in is unavailable.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class Session {

    public enum State { CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED }

    public interface StatusCallback {
        void call(Session session, State state, Exception exception);
    }

    private static Session activeSession;

    private State state = State.CREATED;
    private String accessToken;
    private String userId;

    /**
     * Ignores the context; the SDK's constructor reads the app id from it.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == State.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The signed-in Facebook user's id. */
    public String getUserId() {
        return userId;
    }

    /** Asks for the read permissions; with no sign-in service the session closes with an error. */
    public void openForRead(Activity activity, List<String> readPermissions, StatusCallback callback) {
        state = State.CLOSED_LOGIN_FAILED;
        callback.call(this, state, new UnsupportedOperationException("Facebook sign-in is not available"));
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        userId = null;
        state = State.CLOSED;
    }
}
