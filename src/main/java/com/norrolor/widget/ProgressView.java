/*
 * An ImageView that plays the playing_progress_anim animation in discrete steps. The step count
 * and duration come from the ProgressView styleable attributes, defaulting to 12 steps and 1000
 * ms. The animation restarts whenever the view becomes visible and is cleared for any other
 * visibility.
 */
package com.norrolor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import my.com.pelviza.android.callertune.R;

public class ProgressView extends ImageView{
	AttributeSet attrs;
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimationAttr(attrs);
        // Stored so setVisibility can reread the same attributes later; the one-argument
        // constructor leaves it null.
        this.attrs = attrs;
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationAttr(attrs);
        this.attrs = attrs;
    }

    public ProgressView(Context context) {
        super(context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE){
        	// Becoming visible rebuilds and restarts the animation from the attributes; invisible
        	// or gone drops it.
        	setAnimationAttr(attrs);
        }else setAnimation(null);
    }

    private void setAnimationAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
        int count = typedArray.getInt(R.styleable.ProgressView_progressStepCount, 12);
        int duration = typedArray.getInt(R.styleable.ProgressView_progressDuration, 1000);
        // Both values are already read out, so the array can be released before the animation is
        // built.
        typedArray.recycle();
        setAnimation(count, duration);
    }

    public void setAnimation(final int count, int duration){
        Animation a = AnimationUtils.loadAnimation(getContext(),R.anim.playing_progress_anim);
        a.setDuration(duration);
        a.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float interpolatedTime) {
                // Rounds progress down to the last whole step. With count 12, t = 0.55 gives
                // floor(6.6)/12 = 0.5, so the image jumps in 12 steps and reaches 1 at t = 1. A
                // count of 0 gives NaN.
                return (float)Math.floor(interpolatedTime * count) / count;
            }
        });
        startAnimation(a);
    }
}
