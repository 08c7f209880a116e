package com.c4m.sdk.utils;

import android.app.Activity;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.callbacks.UserTextCallback;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.facebook.Session;

import java.util.List;

/**
 * Signs a customer in with Facebook: opens a Facebook session with the given read permissions,
 * then logs the customer in (or registers them, with the invite code) and reports the customer
 * through onUser, or a message through onText. pendingTask is the request waiting for the login.
 */
public class FacebookLogin implements Session.StatusCallback, ResultCallback {

    public WebTask pendingTask;

    private final UserTextCallback callback;
    private final List<String> permissions;
    private final Activity activity;
    private String code;

    public FacebookLogin(UserTextCallback callback, List<String> permissions, Activity activity, WebTask pendingTask) {
        this.callback = callback;
        this.permissions = permissions;
        this.activity = activity;
        this.pendingTask = pendingTask;
    }

    /**
     * Asks Facebook for the permissions again, then signs in.
     */
    public void login() {
        // Always opens a new session, even when one is already open.
        connect();
    }

    /**
     * Keeps the invite code for a sign-up and signs in at once when a Facebook session is open.
     */
    public void login(String code) {
        // Kept for CREATE_CUSTOMER. Stays null when only login() was used.
        this.code = code;
        Session session = Session.getActiveSession();
        // With no open session this only stores the code, and the sign-in waits for connect().
        if (session != null && session.isOpened()) {
            signIn(session);
        }
    }

    /**
     * Starts the Facebook sign-in.
     */
    public void connect() {
        Session session = new Session(activity);
        // Made active before opening, so login(code) and logout find it through getActiveSession.
        Session.setActiveSession(session);
        session.openForRead(activity, permissions, this);
    }

    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Clears the cached token as well as closing the session.
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    @Override
    public void call(Session session, Session.State state, Exception exception) {
        // Runs on every state change. A session that closes without an exception reports nothing.
        if (session.isOpened()) {
            signIn(session);
        } else if (exception != null) {
            callback.onText(exception.getMessage());
        }
    }

    private void signIn(Session session) {
        // Only the Facebook id and access token are sent, and the other fields stay null.
        User user = new User(null, null, null, null, session.getUserId());
        user.facebook_access_token = session.getAccessToken();
        // This object receives the result in onResult.
        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.LOGIN, user, null)});
    }

    @Override
    public void onResult(int resultCode, WebTask task) {
        if (resultCode == 2 && task.error.data instanceof User) {
            callback.onUser((User) task.error.data);
        } else if (resultCode == 3 && task.type == RequestType.LOGIN && task.error.code == 404) {
            // No customer has this Facebook id yet: register one.
            TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.CREATE_CUSTOMER, task.payloadA, code)});
        } else if (resultCode == 3) {
            // A failed CREATE_CUSTOMER also lands here. Any other result code is ignored.
            callback.onText(task.error.message);
        }
    }
}
