/*
 * Fragment base that records its creation time and keeps soft references to Retrofit calls. When
 * its view is destroyed, it cancels every call still reachable, clears the list, and then calls
 * release.
 */
package app.player;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import retrofit2.Call;

public class AudioPlayerFragment extends Fragment implements View.OnClickListener {
    public long startTime;
    public ArrayList<SoftReference<Call<?>>> calls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelCalls();
        release();
    }

    public final void cancelCalls() {
        // A call the garbage collector has already reclaimed yields null and is skipped, so it is
        // not cancelled.
        for (SoftReference<Call<?>> callSoftReference : calls) {
            Call<?> callRef = callSoftReference.get();
            if (callRef != null) {
                callRef.cancel();
            }
        }

        calls.clear();
    }

    @Override
    public void onClick(View v) {
    }

    public void release() {
        throw null;
    }
}
