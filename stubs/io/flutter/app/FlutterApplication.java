// Stand-in for the Flutter engine's FlutterApplication (the engine is a host program not served here).
package io.flutter.app;

import android.app.Application;

/** The application base class of a Flutter v1 app. With no engine to start, it is a plain Application. */
public class FlutterApplication extends Application {
}
