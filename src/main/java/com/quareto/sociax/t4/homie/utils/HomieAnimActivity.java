/*
 * Base activity that keeps a list of ViewAnimationTask objects and relays lifecycle events to each
 * one. Subclasses register tasks with addAnimator and trigger them with startAnimators. The
 * create, pause, resume and destroy callbacks call prepare, pause, resume and release in list
 * order.
 */
package com.quareto.sociax.t4.homie.utils;

import android.os.Bundle;

import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class HomieAnimActivity extends QuaretoAbscractActivity {

    protected List<ViewAnimationTask> animators;

    /**
     * The list is created on first add, which is why every loop below checks for null; duplicates
     * are kept and would be driven twice.
     */
    protected void addAnimator(ViewAnimationTask animator) {
        if (animators == null)
            animators = new ArrayList<>();

        animators.add(animator);
    }

    /**
     * 播放入场动画
     */
    protected void startAnimators() {
        if (animators != null) {
            for (ViewAnimationTask animator : animators) {
                animator.start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass's onCreate runs this before adding its own tasks, so tasks added after its
        // super call are not prepared here.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).prepare();
            }
        }
    }

    @Override
    protected void onPause() {
        // ViewAnimationTask.pause ends the animator on KitKat and later, so views jump to their
        // final values before the activity pauses.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // release detaches listeners and then cancels, so no frame or end callback touches the
        // views after destruction.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).release();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ViewAnimationTask.resume has an empty body, so this loop only has an effect for
        // subclasses that override it.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).resume();
            }
        }
    }

}
