/*
 * Callback pair the app implements to react to push messages being received or tapped.
 */
package app.push.center;

import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;

public interface PushMessageListener {
    void onMessageClicked(PushMessage pushMessage);

    void onMessageReceived(PushMessage pushMessage);
}
