package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class FabTransformationVisibilityListener extends AnimatorListenerAdapter {
    public final FabTransformationBehavior behavior;
    public final View child;
    public final View contentView;
    public final boolean entering;

    public FabTransformationVisibilityListener(FabTransformationBehavior behavior, boolean entering, View child, View contentView) {
        this.behavior = behavior;
        this.entering = entering;
        this.child = child;
        this.contentView = contentView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Exit case acts only at the end: the child is hidden, and the content view comes back
        // fully opaque and visible.
        if (!this.entering) {
            this.child.setVisibility(View.INVISIBLE);
            this.contentView.setAlpha(1.0F);
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Enter case acts only at the start: the child is shown before the first frame, and the
        // content view starts transparent and hidden.
        if (this.entering) {
            this.child.setVisibility(View.VISIBLE);
            this.contentView.setAlpha(0.0F);
            this.contentView.setVisibility(View.INVISIBLE);
        }

    }
}
