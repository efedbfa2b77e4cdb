/*
 * Turns a source type and status pair into a localized message from string resources and writes it
 * to the log; reportStatus just forwards to showStatus, and the held Context supplies the strings.
 */
package app.voice.status;

import android.content.Context;

import com.zenvivo.voiceCollection.mylibrary.R;

import voice.collection.util.Logger;

public class StatusReporter implements StatusCallback {
    public Context context;

    public StatusReporter(Context context) {
        this.context = context;
    }

    @Override
    public void reportStatus(int sourceType, int status) {
        showStatus(sourceType, status);
    }

    public final void showStatus(int sourceType, int status) {
        String connectionStatus = "";
        String strType = "";
        // Only source type 0 gets a label; for any other type, the messages for statuses 2, 3 and
        // 6 are formatted with an empty string.
        if (sourceType == 0) {
            strType = "声音采集";
        }
        // Statuses 1 to 6 map to resources; any other status leaves the message empty, so the log
        // line ends right after its prefix.
        switch (status) {
            case 1:
                connectionStatus = context.getString(R.string.hx_status_network_disable);
                break;
            case 2:
                connectionStatus = context.getString(R.string.hx_status_connect_fail, strType);
                break;
            case 3:
                connectionStatus = context.getString(R.string.hx_status_connect_and_auth_success, strType);
                break;
            case 4:
                connectionStatus = context.getString(R.string.hx_status_data_send_fail);
                break;
            case 5:
                connectionStatus = context.getString(R.string.hx_status_data_receiver_fail);
                break;
            case 6:
                connectionStatus = context.getString(R.string.hx_status_server_connecting, strType);
                break;
            default:
                break;
        }
        Logger.logInfo("ConnectionManager connectionStatus：" + connectionStatus);
    }
}
