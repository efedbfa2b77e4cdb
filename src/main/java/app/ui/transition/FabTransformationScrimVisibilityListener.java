package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.transformation.FabTransformationScrimBehavior;

public class FabTransformationScrimVisibilityListener extends AnimatorListenerAdapter {
    public final FabTransformationScrimBehavior behavior;
    public final View child;
    public final boolean entering;

    public FabTransformationScrimVisibilityListener(FabTransformationScrimBehavior behavior, boolean entering, View child) {
        this.behavior = behavior;
        this.entering = entering;
        this.child = child;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Exit case: the scrim is hidden only after the animation, so it stays visible for the
        // whole run.
        if (!this.entering) {
            this.child.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Enter case: the scrim is made visible before the first frame is drawn.
        if (this.entering) {
            this.child.setVisibility(View.VISIBLE);
        }
    }
}
