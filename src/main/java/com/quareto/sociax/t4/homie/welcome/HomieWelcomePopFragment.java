/*
 * Welcome page where three coloured pop images and a caption scale in. initViews shrinks all four
 * views to zero scale, then builds and registers one scale task per view. loadData starts all four
 * tasks together.
 */
package com.quareto.sociax.t4.homie.welcome;

import android.animation.FloatEvaluator;
import android.widget.ImageView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;

public class HomieWelcomePopFragment extends HomieAnimFragment {

    private ImageView yellowPop,purplePop,redPop,welcomeDec;
    private ViewAnimationTask yellowAnim,purpleAnim,redAnim,decAnim;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_welcome_pop;
    }

    @Override
    public void initViews() {


        yellowPop = (ImageView) findView(R.id.iv_yellow_pop);
        purplePop = (ImageView) findView(R.id.iv_purple_pop);
        redPop = (ImageView) findView(R.id.iv_red_pop);
        welcomeDec = (ImageView) findView(R.id.iv_welcome_dec);

        // Zero scale keeps the images hidden until their tasks run, since nothing starts the tasks
        // inside initViews.
        yellowPop.setScaleX(0);
        yellowPop.setScaleY(0);

        purplePop.setScaleX(0);
        purplePop.setScaleY(0);

        redPop.setScaleX(0);
        redPop.setScaleY(0);

        welcomeDec.setScaleX(0);
        welcomeDec.setScaleY(0);

        // All four tasks share the scale values 0, 1.1, 1, 1.1, 1. The fourth argument steps
        // through 0, 300, 600 and 900 from yellow to purple to red to the caption, and it is the
        // only argument that differs between them.
        yellowAnim = new ViewAnimationTask(300,
                yellowPop,
                false,
                0,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        purpleAnim = new ViewAnimationTask(300,
                purplePop,
                false,
                300,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        redAnim = new ViewAnimationTask(300,
                redPop,
                false,
                600,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        decAnim = new ViewAnimationTask(300,
                welcomeDec,
                false,
                900,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);


        // The tasks are only registered here. They are started from loadData.
        addAnimator(yellowAnim);
        addAnimator(purpleAnim);
        addAnimator(redAnim);
        addAnimator(decAnim);


    }

    @Override
    protected void loadData() {
        super.loadData();
        // yellowAnim stands for all four tasks, because initViews assigns them together. The check
        // skips starting them when loadData comes before initViews.
        if (yellowAnim!=null){
            yellowAnim.start();
            purpleAnim.start();
            redAnim.start();
            decAnim.start();
        }
    }

    /**
     * Left empty: the page has no data, listeners or arguments of its own.
     */
    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void readArguments() {

    }
}
