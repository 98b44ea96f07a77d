/*
 * Builds one-second horizontal slide animations that move a view in or out across a given width in
 * pixels. Each method creates a TranslateAnimation that moves only along X, starting or ending at
 * the view's own position, and adds it to an AnimationSet that shares its interpolator.
 */
package util;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 页内滑动动画效果
 */
public class AnimationUtil {
    /**
     * 向左滑动进入
     */
    public static Animation Slide_Left_In(int width) {
        AnimationSet set = new AnimationSet(true);
        // Starts width pixels to the left of the view's place and ends there, so width 300 runs
        // from -300 to 0.
        TranslateAnimation tAnimation = new TranslateAnimation(-width, 0, 0, 0);
        tAnimation.setDuration(1000);
        set.addAnimation(tAnimation);
        return set;
    }

    /**
     * 向左滑动出去
     */
    public static Animation Slide_Left_Out(int width) {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation tAnimation = new TranslateAnimation(0, -width,
                0, 0);
        tAnimation.setDuration(1000);
        set.addAnimation(tAnimation);
        return tAnimation;
    }

    /**
     * 向右滑动进入
     */
    public static Animation Slide_Right_In(int width) {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation tAnimation = new TranslateAnimation(width, 0,
                0, 0);
        tAnimation.setDuration(1000);
        set.addAnimation(tAnimation);
        return set;
    }

    /**
     * 向右滑动出去
     */
    public static Animation Slide_Right_Out(int width) {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation tAnimation = new TranslateAnimation(0, width,
                0, 0);
        tAnimation.setDuration(1000);
        set.addAnimation(tAnimation);
        return tAnimation;
    }

}
