/*
 * Checked error raised when work is posted to a queue whose worker is not running.
 */
package io.boxcar.push.queue;

public final class TaskQueueException extends Exception {
    public TaskQueueException() {
        super();
    }

    public TaskQueueException(String detailMessage) {
        super(detailMessage);
    }
}
