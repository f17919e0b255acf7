/*
 * Unchecks one check box when the animation it listens to ends, which the exchange fragments use
 * after moving swapped boxes. The start, cancel and repeat callbacks do nothing.
 */
package com.elsalia.asatpms.feature.settings.exchange;

import android.animation.Animator;
import android.widget.CheckBox;

public class ResetCheckAnimatorListener implements Animator.AnimatorListener {
    public ResetCheckAnimatorListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        checkBox.setChecked(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * The box to uncheck, fixed at construction.
     */
    CheckBox checkBox;
}
