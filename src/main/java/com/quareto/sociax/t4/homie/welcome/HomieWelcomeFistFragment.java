/*
 * Welcome page that slides two fist images in from opposite sides and pops a caption image in by
 * scaling. initViews places each fist one screen width off its own side and shrinks the caption to
 * zero. It then builds three ViewAnimationTask objects, registers them through addAnimator and
 * starts them at once, whereas the other welcome pages start theirs from loadData.
 */
package com.quareto.sociax.t4.homie.welcome;

import android.animation.FloatEvaluator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.TranslationXUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.unit.SociaxUIUtils;

public class HomieWelcomeFistFragment extends HomieAnimFragment {

    private ImageView fistLeft,fistRight,welcomeDec;
    private ViewAnimationTask leftAnim,rightAnim,decAnim;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_welcome_fist;
    }

    @Override
    public void initViews() {

        fistLeft = (ImageView) findView(R.id.iv_fist_left);
        fistRight = (ImageView) findView(R.id.iv_fist_right);
        welcomeDec = (ImageView) findView(R.id.iv_welcome_dec);

        // Screen width in pixels from the default display. initViews must run while the fragment
        // is attached, because getActivity() is used directly.
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;

        fistLeft.setTranslationX(-widthPixels);
        fistRight.setTranslationX(widthPixels);

        welcomeDec.setScaleX(0);
        welcomeDec.setScaleY(0);

        // The left and right tasks mirror each other. Their values are -200 dp, 100, 0 and 200 dp,
        // -100, 0, and both use TranslationXUpdater with a FloatEvaluator.
        leftAnim = new ViewAnimationTask(500,
                fistLeft,
                false,
                100,
                new TranslationXUpdater(),
                new FloatEvaluator(),
                -SociaxUIUtils.dip2px(getActivity(),200),
                100,
                0);

        rightAnim = new ViewAnimationTask(500,
                fistRight,
                false,
                100,
                new TranslationXUpdater(),
                new FloatEvaluator(),
                SociaxUIUtils.dip2px(getActivity(),200),
                -100,
                0);

        // Unlike the fist tasks, this one drives scale through ScaleUpdater. Its first two numbers
        // are 300 and 600, where the fist tasks use 500 and 100.
        decAnim = new ViewAnimationTask(300,
                welcomeDec,
                false,
                600,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        addAnimator(leftAnim);
        addAnimator(rightAnim);
        addAnimator(decAnim);

        leftAnim.start();
        rightAnim.start();
        decAnim.start();



    }

    /**
     * Left empty: this page has no data to load, no listeners and no arguments.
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
