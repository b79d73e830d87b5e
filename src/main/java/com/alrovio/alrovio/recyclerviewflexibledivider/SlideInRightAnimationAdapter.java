/*
 * Keeps the fade adapter's binding and timing but replaces its animation. Each new item starts
 * shifted right by the root view's width and moves into its place.
 */
package com.alrovio.alrovio.recyclerviewflexibledivider;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Wraps another adapter and slides each item view in from the right edge as it is bound.
 */
public class SlideInRightAnimationAdapter extends AlphaInAnimationAdapter {

    public SlideInRightAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected Animator getAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0f);
    }
}
