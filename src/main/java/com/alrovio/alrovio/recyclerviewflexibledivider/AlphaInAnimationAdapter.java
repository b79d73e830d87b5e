/*
 * Decorates another RecyclerView adapter. View creation, binding, item count and view types all go
 * to the wrapped adapter; this class only adds an animation after each bind. getAnimator chooses
 * the animation, so subclasses change the effect while the timing (300 ms with the set
 * interpolator) stays here.
 */
package com.alrovio.alrovio.recyclerviewflexibledivider;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Wraps another adapter and fades each item view in as it is bound. With firstOnly (the default)
 * an item animates only the first time it is shown.
 */
public class AlphaInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean firstOnly = true;
    /**
     * Highest position animated so far. With firstOnly, only positions above it animate, so
     * scrolling back up shows items without a fade.
     */
    private int lastPosition = -1;

    @SuppressWarnings("unchecked")
    public AlphaInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Example with firstOnly: binding 0, 1 and 2 animates each and leaves lastPosition at 2,
        // and rebinding 1 after a scroll animates nothing. With firstOnly false, every bind
        // animates and lastPosition simply follows the latest position.
        if (!firstOnly || position > lastPosition) {
            Animator animator = getAnimator(holder.itemView);
            animator.setDuration(300);
            animator.setInterpolator(interpolator);
            animator.start();
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    protected Animator getAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
    }
}
