/*
 * Checks that a non-immersive SimpleActivity subclass shows its title text and fragment, keeps a
 * single fragment when recreated, finishes from the back button, and stays in
 * ActivityTracker.activities only until it is destroyed. PlainPage supplies the fragment, title
 * and immersive flag; the test drives it through a Robolectric controller, and isTracked searches
 * the tracker's weak references for the page.
 */
package com.zenvivo.tellus.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.player.ActivityTracker;

import com.zenvivo.yt.tellus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SimpleActivity: the fragment page under the title bar, with its back button and the tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleActivityTest {

    /** A page that is not immersive: the branch the web page screen doesn't take. */
    public static class PlainPage extends SimpleActivity {
        /**
         * One instance per page, so assertSame can compare it with the fragment the container
         * hosts.
         */
        final Fragment fragment = new Fragment();

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            // Set before super.onCreate so the window built there uses this theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean isImmersive() {
            return false;
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public String getTitleText() {
            return "Plain";
        }
    }

    @Test
    public void hostsTheFragmentUnderItsTitleAndBackFinishes() {
        ActivityController<PlainPage> controller = Robolectric.buildActivity(PlainPage.class).setup();
        PlainPage page = controller.get();

        TextView title = page.findViewById(R.id.tvTitle);
        assertEquals("Plain", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertFalse(page.isImmersiveMode());
        assertSame(page.fragment, page.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
        assertTrue(isTracked(page));
        // recreated with its saved state: the restored fragment is the only one
        controller.recreate();
        page = controller.get();
        // A count of two would mean onCreate added a fresh fragment beside the one restored from
        // saved state.
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());

        View back = page.findViewById(R.id.ivLeft);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(page.isFinishing());
        // Destroy is reached through pause and stop, keeping the lifecycle order valid; only then
        // is the page expected to leave the tracker.
        controller.pause().stop().destroy();
        assertFalse(isTracked(page));
    }

    private static boolean isTracked(PlainPage page) {
        for (java.lang.ref.WeakReference<android.app.Activity> ref : ActivityTracker.activities) {
            // Identity comparison: a cleared reference yields null, which never matches the page.
            if (ref.get() == page) {
                return true;
            }
        }
        return false;
    }
}
