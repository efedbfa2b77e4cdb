/*
 * Callback for connection status changes, given an int id and status.
 */
package com.zenvivo.recognize.library.listener;

public interface ConnectionStatusListener {

    void onStatusChanged(int id, int status);
}
