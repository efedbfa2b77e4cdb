package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

public class ExpandableTransitionEndListener extends AnimatorListenerAdapter {
    public final ExpandableTransformationBehavior behavior;

    public ExpandableTransitionEndListener(ExpandableTransformationBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Hands null to the behavior. Android also calls onAnimationEnd after a cancel, so this
        // runs on either outcome.
        ExpandableTransformationBehavior.a(this.behavior, null);
    }
}
