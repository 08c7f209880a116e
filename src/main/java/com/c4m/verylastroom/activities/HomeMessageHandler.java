/*
 * Handler that reacts to any message, whatever its contents, by looking up the stored registered
 * user. If one exists, it queues a FETCH_CUSTOMER web task for that user with the home activity as
 * the task's owner; with no stored user the message has no effect.
 */
package com.c4m.verylastroom.activities;

import android.os.Handler;
import android.os.Message;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;

final class HomeMessageHandler extends Handler {
    final HomeActivity activity;

    HomeMessageHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        User registeredUser = User.getRegisteredUser(activity.getApplicationContext());
        if (registeredUser != null) {
            TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this.activity, RequestType.FETCH_CUSTOMER, registeredUser, null)});
        }
    }
}
