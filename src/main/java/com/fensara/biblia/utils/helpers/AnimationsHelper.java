/*
 * Holds the shared view animations used to switch pages in MyViewFlipper and to move the bars
 * while scrolling. The six flip animations are single static instances. They are configured once
 * in the static block and reused by slideLeft, slideRight and showAlpha, which install an in and
 * out pair before changing the displayed child. Bar animations are built fresh on each call with
 * the same easing curve, and they keep their end position after finishing.
 */
package com.fensara.biblia.utils.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.fensara.biblia.utils.views.MyViewFlipper;

public class AnimationsHelper {

    /**
     * Zero offset on both axes. With its zero duration, it makes the outgoing view disappear at
     * once.
     */
    private static Animation inOutNull = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
            0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

    /**
     * Fades from half opacity to full opacity.
     */
    private static Animation alpha = new AlphaAnimation(0.5f, 1.0f);

    /**
     * X offsets are fractions of the parent width: +1.0 starts one full width to the right, and
     * 0.0 ends in place. The other three slides use the same scheme with the signs changed.
     */
    private static Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

    private static Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

    private static Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

    private static Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

    /**
     * An ease-in-out quintic curve made of two halves that meet at 0.5. Below 0.5 it is
     * 0.5*(2v)^5; above it, it is 0.5*(2v-2)^5+1. For v=0.25 it gives 0.015625, and for v=0.75 it
     * gives 0.984375, so motion is slow at both ends and fast in the middle.
     */
    private static Interpolator interpolator = new Interpolator() {

        @Override
        public float getInterpolation(float value) {
            return value < 0.5f ? 0.5f * (value * 2.0f) * (value * 2.0f) * (value * 2.0f) * (value * 2.0f) * (value * 2.0f) : ((value - 0.5f) * 2.0f - 1) * ((value - 0.5f) * 2.0f - 1) * ((value - 0.5f) * 2.0f - 1) * ((value - 0.5f) * 2.0f - 1)
                    * ((value - 0.5f) * 2.0f - 1) * 0.5f + 1;
        }
    };

    static {
        // Static fields are initialized in textual order, so interpolator already exists when this
        // block runs. Because these instances are shared, a duration or interpolator set here
        // applies to every flip that uses them.
        getNullAnimation().setDuration(0l);

        getAlphaAnimation().setDuration(300l);
        getAlphaAnimation().setInterpolator(interpolator);

        getInFromRightAnimation().setDuration(300l);
        getInFromRightAnimation().setInterpolator(interpolator);

        getOutToLeftAnimation().setDuration(300l);
        getOutToLeftAnimation().setInterpolator(interpolator);

        getInFromLeftAnimation().setDuration(300l);
        getInFromLeftAnimation().setInterpolator(interpolator);

        getOutToRightAnimation().setDuration(300l);
        getOutToRightAnimation().setInterpolator(interpolator);
    }

    /**
     * Slides vertically from transitionY back to the resting position over duration milliseconds.
     * fillAfter keeps the view at the end point once the animation finishes.
     */
    public static Animation getBarEdgeAnimation(float transitionY, int duration) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, transitionY, 0.0f);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Zero duration makes this an instant jump from one offset to another. fillAfter holds the new
     * offset until the next animation replaces it.
     */
    public static Animation getBarMiddleAnimation(float transitionYfrom, float transitionYto) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, transitionYfrom, transitionYto);
        animation.setInterpolator(interpolator);
        animation.setDuration(0l);
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation getNullAnimation() {
        return inOutNull;
    }

    public static Animation getAlphaAnimation() {
        return alpha;
    }

    public static Animation getInFromRightAnimation() {
        return inFromRight;
    }

    public static Animation getOutToLeftAnimation() {
        return outtoLeft;
    }

    public static Animation getInFromLeftAnimation() {
        return inFromLeft;
    }

    public static Animation getOutToRightAnimation() {
        return outtoRight;
    }

    /**
     * The new child enters from the right while the current one leaves to the left. The pair is
     * set before setDisplayedChild so that the switch uses it.
     */
    public static void slideLeft(MyViewFlipper viewFlipper, int childId) {
        viewFlipper.setInAnimation(AnimationsHelper.getInFromRightAnimation());
        viewFlipper.setOutAnimation(AnimationsHelper.getOutToLeftAnimation());
        viewFlipper.setDisplayedChild(childId);
    }

    /**
     * Mirror of slideLeft: the new child enters from the left and the current one leaves to the
     * right.
     */
    public static void slideRight(MyViewFlipper viewFlipper, int childId) {
        viewFlipper.setInAnimation(AnimationsHelper.getInFromLeftAnimation());
        viewFlipper.setOutAnimation(AnimationsHelper.getOutToRightAnimation());
        viewFlipper.setDisplayedChild(childId);
    }

    /**
     * Fades the new child in while the old one is removed instantly by the zero-length null
     * animation.
     */
    public static void showAlpha(MyViewFlipper viewFlipper, int childId) {
        viewFlipper.setInAnimation(AnimationsHelper.getAlphaAnimation());
        viewFlipper.setOutAnimation(AnimationsHelper.getNullAnimation());
        viewFlipper.setDisplayedChild(childId);
    }

}
