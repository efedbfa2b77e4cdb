// Stand-in for the Flutter engine's FlutterActivityEvents (the engine is a host program not served here).
package io.flutter.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** The activity calls that a host activity forwards to its Flutter delegate. */
public interface FlutterActivityEvents {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPostResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** @return true if Flutter took the back press, so the activity must not handle it */
    boolean onBackPressed();

    void onUserLeaveHint();

    /** @return true if the result was handled here, so the activity must not handle it */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** @return true if the result was handled here */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);
}
