package com.zenvivo.recognize.library.listener;

public interface RecognizeStateListener {

    /**
     * Signals that recognition has started; onStop signals that it has ended.
     */
    void onStart();

    void onStop();
}
