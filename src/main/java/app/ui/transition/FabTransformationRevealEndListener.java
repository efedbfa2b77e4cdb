package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

import c.e.a.a.k.e_2;

public class FabTransformationRevealEndListener extends AnimatorListenerAdapter {
    public final FabTransformationBehavior behavior;
    public final e_2 revealWidget;

    public FabTransformationRevealEndListener(FabTransformationBehavior behavior, e_2 revealWidget) {
        this.behavior = behavior;
        this.revealWidget = revealWidget;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        e_2.d_2 revealInfo = this.revealWidget.getRevealInfo();
        // Float.MAX_VALUE is larger than any view, so the reveal circle no longer clips.
        revealInfo.radius = Float.MAX_VALUE;
        // The changed info is passed back through setRevealInfo so the widget applies it.
        this.revealWidget.setRevealInfo(revealInfo);
    }
}
