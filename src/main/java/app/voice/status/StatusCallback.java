/*
 * Reports a numeric status for a numeric source type; StatusReporter implements it.
 */
package app.voice.status;

public interface StatusCallback {
    void reportStatus(int sourceType, int status);
}
