/*
 * Declares the persistence contract for push data: transactions, saved notifications with purging,
 * and single-value settings such as the registration id, last alias, tags, device name, app id,
 * config fingerprint, registration date and success flag. A caller opens a Transaction with
 * beginTransaction and passes that same object to endTransaction; SqliteStorage casts it to its
 * own transaction type. Every method except the two transaction methods declares StorageException.
 */
package io.boxcar.push.storage;

import io.boxcar.push.model.BXCNotification;

import java.util.Date;
import java.util.List;

public interface PushStorage {
    Transaction beginTransaction(boolean readonly);

    void purgeOldNotifications() throws StorageException;

    void endTransaction(Transaction transaction);

    void saveNotification(BXCNotification notification) throws StorageException;

    void setRegistrationId(String registrationId) throws StorageException;

    void setLastRegistration(Date lastRegistrationDate) throws StorageException;

    void setLastTags(List<String> lastTags) throws StorageException;

    Date getLastRegistration() throws StorageException;

    void setLastAlias(String lastAlias) throws StorageException;

    void setLastRegisterSuccess(boolean lastRegisterSuccess) throws StorageException;

    String getRegistrationId() throws StorageException;

    void setLastDeviceName(String lastDeviceName) throws StorageException;

    List<String> getLastTags() throws StorageException;

    void setAppId(String appId) throws StorageException;

    String getLastAlias() throws StorageException;

    void setConfigFingerprint(String fingerprint) throws StorageException;

    String getLastDeviceName() throws StorageException;

    String getAppId() throws StorageException;

    String getConfigFingerprint() throws StorageException;

    /**
     * Reads a stored unregister flag; the only writer this interface offers is clearUnregistered.
     */
    boolean isUnregistered() throws StorageException;

    void clearUnregistered() throws StorageException;

    boolean isLastRegisterSuccess() throws StorageException;
}
