/*
 * Click listener that finishes the given activity on any click and ignores which view was clicked.
 */
package app.player;

import android.view.View;

import com.zenvivo.tellus.framework.SimpleActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final SimpleActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishClickListener(SimpleActivity activity) {
        this.activity = activity;
    }
}
