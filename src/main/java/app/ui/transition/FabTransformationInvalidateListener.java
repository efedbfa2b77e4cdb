package app.ui.transition;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class FabTransformationInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FabTransformationBehavior behavior;
    public final View child;

    public FabTransformationInvalidateListener(FabTransformationBehavior behavior, View child) {
        this.behavior = behavior;
        this.child = child;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Forces a redraw of the child on every animation frame so per-frame changes become
        // visible.
        this.child.invalidate();
    }
}
