/*
 * Wraps one ValueAnimator that interpolates the given values with a TypeEvaluator and hands each
 * frame's value to a ViewPropertyUpdater for the target view. The animator is built on the first
 * start and reused after that. The task registers itself as the animator's listener to switch a
 * hardware layer and to keep its running flag. Hosts call prepare, pause, resume and release from
 * their lifecycle callbacks.
 */
package com.quareto.sociax.t4.homie.utils;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

/**
 * <p>
 *    一段时间内对view执行一段属性动画，每次更新的值交给ViewPropertyUpdater赋值到view
 * 1. start方法：开始动画
 * 2. end方法：立即完成动画
 * 3. cancel方法：取消动画
 */
public class ViewAnimationTask implements Animator.AnimatorListener {

    /**
     * These defaults are replaced by the constructor, which sets every field except animator and
     * running.
     */
    private long duration = 500;
    private long startDelay = 0;
    private boolean useHardwareLayer;
    /**
     * Set by start, cleared by the end or cancel callbacks; hosts read it through isRunning.
     */
    private boolean running;
    private View target;
    private Object[] values;
    private ViewPropertyUpdater updater;
    private TypeEvaluator evaluator;
    private ValueAnimator animator;

    public ViewAnimationTask(long duration, View target, boolean useHardwareLayer, long startDelay, ViewPropertyUpdater updater, TypeEvaluator evaluator, Object... values){
        this.duration = duration;
        this.target = target;
        this.updater = updater;
        this.startDelay = startDelay;
        this.useHardwareLayer = useHardwareLayer;
        this.evaluator = evaluator;
        this.values = values;
    }

    /**
     * Called only when animator is null, so duration, delay and values are read once and later
     * starts reuse the same animator.
     */
    private void createAnimator(Object... values){
        animator = ValueAnimator.ofObject(evaluator, values).setDuration(duration);
        animator.setStartDelay(startDelay);
    }

    public void start() {
        if (animator == null) createAnimator(values);

        // Each frame's interpolated value goes to the updater, which decides which view property
        // it sets.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updater.applyValue(target, animation.getAnimatedValue());
            }
        });

        animator.addListener(ViewAnimationTask.this);

        animator.start();
        // Set as soon as start is called, so it is already true during the start delay.
        running = true;
    }

    public void end() {
        // Jumps to the final value and fires onAnimationEnd; does nothing before the first start.
        if (animator != null)animator.end();
    }

    public void cancel(){
        if (animator != null)animator.cancel();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A hardware layer is used only while the animation runs and is dropped again in the end
        // and cancel callbacks.
        if (useHardwareLayer) {
            target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (useHardwareLayer && target!= null) {
            target.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        running = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (useHardwareLayer && target != null) {
            target.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        running = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void prepare() {
        // do nothing
    }

    /**
     * Ends the animator rather than suspending it, so the view lands on its final value; below
     * KitKat nothing happens.
     */
    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator != null) {
            animator.end();
        }
    }

    public void resume() {

    }

    public void release() {
        // Listeners are removed before cancelling, so onAnimationCancel is not called and the
        // layer and running flag are left as they were.
        if (animator != null) {
            animator.removeAllListeners();
            cancel();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
