/*
 * Replaces the button's click handling with a 300 ms shrink-and-restore scale animation, and calls
 * the listener only when that animation finishes. As a result, any action a tap triggers waits
 * until the press effect is over.
 */
package com.dorritec.kinghacker.stophaze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorritec.bmob.EaseInOutCubicInterpolator;

/**
 * Button that plays a short press animation when tapped and reports its end to the
 * EndAnimalListener.
 */
public class SHButton extends Button {

    private EndAnimalListener endAnimalListener;

    public SHButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so an outside setOnClickListener would replace the animation;
        // callers hook in through setEndAnimalListener instead.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPressAnimal();
            }
        });
    }

    private void startPressAnimal() {
        // Both axes go from full size to 80% and back inside one animator, so X and Y stay in
        // step.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.0f));
        animator.setDuration(300);
        animator.setInterpolator(new EaseInOutCubicInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when the animation is cancelled, so the listener runs
                // then too; it must be set before the first tap.
                endAnimalListener.endAnimal();
            }
        });
        animator.start();
    }

    public void setEndAnimalListener(EndAnimalListener endAnimalListener) {
        this.endAnimalListener = endAnimalListener;
    }

    public interface EndAnimalListener {
        void endAnimal();
    }
}
