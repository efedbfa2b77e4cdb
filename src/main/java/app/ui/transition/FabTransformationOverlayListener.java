package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

import c.e.a.a.k.e_2;

public class FabTransformationOverlayListener
        extends AnimatorListenerAdapter {
    public final FabTransformationBehavior behavior;
    public final Drawable overlayDrawable;
    public final e_2 revealWidget;

    public FabTransformationOverlayListener(FabTransformationBehavior behavior, e_2 revealWidget, Drawable overlayDrawable) {
        this.behavior = behavior;
        this.revealWidget = revealWidget;
        this.overlayDrawable = overlayDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // onAnimationEnd also follows a cancel, so the overlay is cleared whether the animation
        // finishes or is cancelled.
        this.revealWidget.setCircularRevealOverlayDrawable(null);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // The overlay drawable is attached only for the animation's duration.
        this.revealWidget.setCircularRevealOverlayDrawable(this.overlayDrawable);
    }
}
