package app.ui.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.transformation.ExpandableBehavior;

import c.e.a.a.m.b_2;

public class ExpandableOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View child;
    public final b_2 expandableWidget;

    public final int targetState;

    public ExpandableOnPreDrawListener(ExpandableBehavior behavior, View child, int targetState, b_2 expandableWidget) {
        this.behavior = behavior;

        this.child = child;
        this.targetState = targetState;
        this.expandableWidget = expandableWidget;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first means this runs only once, on the first pre-draw pass after
        // registration.
        this.child.getViewTreeObserver().removeOnPreDrawListener(this);
        // Acts only if the value read from the behavior still equals targetState when the frame is
        // about to draw.
        if (ExpandableBehavior.a(this.behavior) == this.targetState) {
            ExpandableBehavior currentBehavior = this.behavior;
            b_2 widget = this.expandableWidget;
            currentBehavior.a((View) widget, this.child, widget.db(), false);
        }
        // Returning false cancels this frame's draw pass.
        return false;
    }
}
