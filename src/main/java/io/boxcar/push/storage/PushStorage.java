package io.boxcar.push.storage;

import io.boxcar.push.model.BXCNotification;

import java.util.Date;
import java.util.List;

/**
 * Persistent push state: settings and stored notifications.
 */
public interface PushStorage {
    /**
     * Every transaction begun here must be passed to endTransaction, or it stays open.
     */
    Transaction beginTransaction2(boolean readonly);

    /**
     * Keeps only the newest notifications and deletes the rest with their extras.
     */
    void purgeOldNotifications() throws PushException;

    void endTransaction(Transaction transaction);

    /**
     * Throws DuplicateException when the notification is already stored.
     */
    void saveNotification(BXCNotification notification) throws PushException;

    void setRegistrationId(String registrationId) throws PushException;

    void setLastRegistration(Date lastRegistrationDate) throws PushException;

    void setLastTags(List<String> lastTags) throws PushException;

    Date getLastRegistration() throws PushException;

    void setLastAlias(String lastAlias) throws PushException;

    void setLastRegisterSuccess(boolean lastRegisterSuccess) throws PushException;

    String getRegistrationId() throws PushException;

    void setLastDeviceName(String lastDeviceName) throws PushException;

    List<String> getLastTags() throws PushException;

    void setAppId(String appId) throws PushException;

    String getLastAlias() throws PushException;

    void setConfigFingerprint(String fingerprint) throws PushException;

    String getLastDeviceName() throws PushException;

    String getAppId() throws PushException;

    String getConfigFingerprint() throws PushException;

    /**
     * Returns false when the flag was never stored.
     */
    boolean isUnregistered() throws PushException;

    void clearUnregistered() throws PushException;

    boolean isLastRegisterSuccess() throws PushException;
}
