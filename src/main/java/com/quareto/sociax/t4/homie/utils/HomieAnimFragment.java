/*
 * Fragment counterpart of the activity base: it keeps a lazily created list of ViewAnimationTask
 * objects and relays view creation, pause, resume and view destruction to them. addAnimView
 * registers and starts a ready-made fade-in for one view. Unlike the activity version, it pauses
 * only tasks whose running flag is set. endAnimators lets callers jump every started task to its
 * final frame.
 */
package com.quareto.sociax.t4.homie.utils;

import android.animation.FloatEvaluator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quareto.sociax.t4.android.fragment.FragmentSociax;

import java.util.ArrayList;
import java.util.List;

public abstract class HomieAnimFragment extends FragmentSociax {

    protected List<ViewAnimationTask> animators;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void addAnimator(ViewAnimationTask animator) {
        if (animators == null)
            animators = new ArrayList<>();

        animators.add(animator);
    }

    /**
     * Fades the view in as the page is built, with a task that follows this fragment's lifecycle.
     */
    protected void addAnimView(View view) {
        // Animates -100 to 0 over 350 ms with no delay or hardware layer; AlphaUpdater maps that
        // to alpha 0 through 1, e.g. -30 gives 0.7.
        ViewAnimationTask fadeIn = new ViewAnimationTask(350L, view, false, 0L, new AlphaUpdater(),
                new FloatEvaluator(), -100.0f, 0f);
        addAnimator(fadeIn);
        // Starts at once; because the task is also listed, later startAnimators, pause and release
        // calls reach it too.
        fadeIn.start();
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

    protected void endAnimators() {
        // end makes each animator jump to its last value and fire its end callback; a task that
        // was never started has no animator and is skipped.
        if (animators != null) {
            for (ViewAnimationTask animator : animators) {
                animator.end();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the superclass builds the view, so only tasks already registered are
        // prepared.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).prepare();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                // running is set by start and cleared on end or cancel, so finished or unstarted
                // tasks are not ended again.
                if (animators.get(i).isRunning()) {
                    animators.get(i).pause();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaching listeners and cancelling stops frames from writing to views that are being
        // torn down.
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).release();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 通知子动画resume
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).resume();
            }
        }
    }

}
