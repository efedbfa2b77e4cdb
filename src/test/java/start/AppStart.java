package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.tellus.MainActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's start, as the host does it (README: "Start"): Robolectric creates the application and
 * MainActivity from the manifest, then this plays the Dart side. Each line of the input file
 * (-Dstart.input, default start/example.txt) is "Channel method [json]"; each call's answer and
 * every native-to-Dart call are printed, and the screen is saved to target/start-screen.png.
 * Not a test of its own: surefire leaves it out unless it is named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** When the main looper's clock last caught up with the time that passed. */
    private static long clock;

    @Test
    public void start() throws Exception {
        clock = System.nanoTime();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        FlutterView view = FlutterViewHolder.INSTANCE.getFlutterView();
        String input = System.getProperty("start.input", "start/example.txt");
        for (String line : Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            Object arguments = parts.length == 3 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
            System.out.println(">> " + parts[0] + " " + parts[1] + " " + arguments);
            view.callFromDart(parts[0], parts[1], arguments, new Printer(parts[1]));
            settle();
        }
        System.out.println("native-to-Dart calls:");
        for (FlutterView.Invocation invocation : view.getInvocations()) {
            System.out.println("<< " + invocation.channel + " " + invocation.method + " " + invocation.arguments);
        }
        screenshot(activity, new File("target/start-screen.png"));
    }

    /** Lets the app run for a second, its main looper's clock following the time that passes. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** The activity's window, with the dialogs shown over it, as one PNG. */
    private static void screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    private static final class Printer implements MethodChannel.Result {
        private final String method;

        Printer(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            System.out.println("   " + method + " -> "
                    + (result instanceof int[] ? java.util.Arrays.toString((int[]) result) : result));
        }

        @Override
        public void error(String code, String message, Object details) {
            System.out.println("   " + method + " -> error " + code + ": " + message);
        }

        @Override
        public void notImplemented() {
            System.out.println("   " + method + " -> not implemented");
        }
    }
}
