/*
 * Shows and hides views in three ways: instantly, with slide-in and slide-out animations from
 * R.anim, or with a circular reveal paired with a 0 to 135 degree rotation of a second view. The
 * animated hide methods set GONE only when the animation ends, so the view stays visible while it
 * plays. The circular methods post their work to the view's queue so measured sizes are available.
 * The two circular methods mirror each other: showing hides otherView at once, and dismissing
 * brings it back after the reveal closes.
 */
package com.elrebex.base.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import com.elrebex.base.R;

public class ViewUtils {
    public static final long DEFAULT_CIRCULAR_ANIMATION_DURATION = 500L;

    /**
     * 显示view
     */
    public static void showView(View view) {
        // The early return leaves an already visible view untouched.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏view
     */
    public static void hideView(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * 显示view带动画
     */
    public static void showViewAnimation(View view) {
        // Returning early stops the entry animation replaying on a visible view. Visibility is set
        // before the animation starts so it is drawn.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation bottomAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_dialog_in);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(bottomAnimation);
    }

    /**
     * 隐藏view带动画
     */
    public static void hideViewAnimation(View view) {
        // Only GONE counts as hidden here, so an INVISIBLE view still runs the exit animation and
        // ends up GONE.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        Animation bottomAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_dialog_out);
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is deferred to the animation's end so the view stays on screen while it
                // slides out.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(bottomAnimation);
    }

    /**
     * 通过圆心扩散动画的方式显示view
     *
     * @param view   需要显示的view
     * @param rotate 旋转的view
     */
    public static void showCircularRevealAnimation(View view, View rotate, View otherView, long duration) {
        if (otherView != null) {
            otherView.setVisibility(View.GONE);
        }
        // Posting runs the reveal after the view has been through layout, so the measured width
        // and height are not zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                try {
                    // The reveal is centred on the midpoint of the right edge, and its radius
                    // grows from 0 to the view's width. For a 300x200 view, the centre is
                    // (300,100) and the radius goes from 0 to 300.
                    int x = view.getMeasuredWidth();
                    int y = view.getMeasuredHeight() / 2;
                    int startRadius = 0;
                    int endRadius = x;
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
                    anim.setDuration(duration);
                    anim.start();

                    RotateAnimation rotateAnimation = new RotateAnimation(0f, 135f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(duration);
                    // fillAfter keeps the rotated view at 135 degrees after the animation instead
                    // of snapping back to 0.
                    rotateAnimation.setFillAfter(true);
                    if (rotate != null) {
                        rotate.startAnimation(rotateAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 通过圆心扩散动画的方式隐藏view
     *
     * @param view   需要隐藏的view
     * @param rotate 需要旋转的view
     */
    public static void dismissCircularRevealAnimation(View view, View rotate, View otherView, long duration) {

        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same centre as the show animation, with the radius shrinking from the view's
                    // width to 0.
                    int x = view.getMeasuredWidth();
                    int y = view.getMeasuredHeight() / 2;
                    int startRadius = x;
                    int endRadius = 0;
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
                    anim.setDuration(duration);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the reveal finishes, the view is hidden and otherView is
                            // restored.
                            view.setVisibility(View.GONE);
                            if (otherView != null) {
                                otherView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();
                    // Rotates back from 135 to 0, undoing the rotation of
                    // showCircularRevealAnimation.
                    RotateAnimation rotateAnimation = new RotateAnimation(135f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(duration);
                    rotateAnimation.setFillAfter(true);
                    if (rotate != null) {
                        rotate.startAnimation(rotateAnimation);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


}
