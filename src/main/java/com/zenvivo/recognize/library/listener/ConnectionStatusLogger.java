/*
 * Turns connection status changes into messages built from string resources and writes them to the
 * log.
 */
package com.zenvivo.recognize.library.listener;

import android.content.Context;

import speech.util.Log2;

import com.zenvivo.recognize.library.R;

public class ConnectionStatusLogger implements ConnectionStatusListener {


    /**
     * Used to read the string resources, so it must be non-null whenever id is 0 or status is 1 to
     * 6.
     */
    public Context context;

    public ConnectionStatusLogger(Context context) {
        this.context = context;
    }

    @Override
    public void onStatusChanged(int id, int status) {
        logStatus(id, status);
    }

    /**
     * Maps statuses 1 to 6 to a resource message. The connect-fail, connect-success and connecting
     * texts get the service name filled in, which is empty unless id is 0. For example, id 0 with
     * status 2 logs the connect-fail text with hx_speech_recognize in it. Any other status logs an
     * empty message.
     */
    public final void logStatus(int id, int status) {
        String message = "";
        String service = "";
        // only id 0 gets a service name in the message
        if (id == 0) {
            service = context.getString(R.string.hx_speech_recognize);
        }
        switch (status) {
            case 1:
                message = context.getString(R.string.hx_status_network_disable);
                break;
            case 2:
                message = context.getString(R.string.hx_status_connect_fail, service);
                break;
            case 3:
                message = context.getString(R.string.hx_status_connect_and_auth_success, service);
                break;
            case 4:
                message = context.getString(R.string.hx_status_data_send_fail);
                break;
            case 5:
                message = context.getString(R.string.hx_status_data_receiver_fail);
                break;
            case 6:
                message = context.getString(R.string.hx_status_server_connecting, service);
                break;
            default:
                break;
        }
        Log2.info("ConnectionManager connectionStatus：" + message);
    }

}
