package net.norderio.androidapps.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ImageScaleAnimator {
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    public static void transitionIn(final ImageView imageView, final View loadView) {
        loadView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        loadView.setScaleY(0.1f);
        loadView.setScaleX(0.1f);
        loadView.setAlpha(1f);

        imageView.setScaleY(0.1f);
        imageView.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator viewScaleY = ObjectAnimator.ofFloat(loadView, "scaleY", 0.1f, 1f);
        viewScaleY.setDuration(200);
        viewScaleY.setInterpolator(decelerateInterpolator);

        ObjectAnimator viewScaleX = ObjectAnimator.ofFloat(loadView, "scaleX", 0.1f, 1f);
        viewScaleX.setDuration(200);
        viewScaleX.setInterpolator(decelerateInterpolator);

        ObjectAnimator viewFade = ObjectAnimator.ofFloat(loadView, "alpha", 1f, 0f);
        viewFade.setDuration(200);
        viewFade.setStartDelay(150);
        viewFade.setInterpolator(decelerateInterpolator);

        ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.1f, 1f);
        imageScaleY.setDuration(300);
        imageScaleY.setInterpolator(decelerateInterpolator);

        ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.1f, 1f);
        imageScaleX.setDuration(300);
        imageScaleX.setInterpolator(decelerateInterpolator);

        ObjectAnimator imageScaleYHold = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1f);
        imageScaleY.setDuration(300);
        imageScaleY.setInterpolator(decelerateInterpolator);

        ObjectAnimator imageScaleXHold = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1f);
        imageScaleX.setDuration(300);
        imageScaleX.setInterpolator(decelerateInterpolator);

        ObjectAnimator imageScaleYOut = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        imageScaleYOut.setDuration(300);
        imageScaleYOut.setInterpolator(accelerateInterpolator);

        ObjectAnimator imageScaleXOut = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        imageScaleXOut.setDuration(300);
        imageScaleXOut.setInterpolator(accelerateInterpolator);

        animatorSet.playTogether(viewScaleY, viewScaleX, viewFade, imageScaleY, imageScaleX);
        animatorSet.play(imageScaleYHold).with(imageScaleXHold).after(imageScaleY);
        animatorSet.play(imageScaleYOut).with(imageScaleXOut).after(imageScaleYHold);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideViews(imageView, loadView);
            }
        });

        animatorSet.start();
    }

    public static void hideViews(ImageView imageView, View loadView) {
        loadView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    public static void scaleIn(final ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleY(0.1f);
        imageView.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(imageView, "scaleY", 0.1f, 1f);
        scaleYA.setDuration(300);
        scaleYA.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(imageView, "scaleX", 0.1f, 1f);
        scaleXA.setDuration(300);
        scaleXA.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleYHold = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1f);
        scaleYA.setDuration(300);
        scaleYA.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleXHold = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1f);
        scaleXA.setDuration(300);
        scaleXA.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        scaleYOut.setDuration(300);
        scaleYOut.setInterpolator(accelerateInterpolator);

        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        scaleXOut.setDuration(300);
        scaleXOut.setInterpolator(accelerateInterpolator);

        animatorSet.playTogether(scaleYA, scaleXA);
        animatorSet.play(scaleYHold).with(scaleXHold).after(scaleYA);
        animatorSet.play(scaleYOut).with(scaleXOut).after(scaleYHold);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView(imageView);
            }
        });

        animatorSet.start();
    }

    public static void hideView(ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }
}
