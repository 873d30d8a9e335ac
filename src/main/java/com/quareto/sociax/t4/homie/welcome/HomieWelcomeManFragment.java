/*
 * Welcome page where four figures and a caption scale in, and a start button opens the login
 * screen. initViews looks up the views, then builds and registers five scale tasks. loadData
 * starts them, so the pop-in plays when the base fragment triggers data loading rather than when
 * the views are created. bindListeners wires the button and depends on initViews having assigned
 * it.
 */
package com.quareto.sociax.t4.homie.welcome;

import android.animation.FloatEvaluator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.login.HomieLoginActivity;
import com.quareto.sociax.t4.homie.utils.HomieAnimFragment;
import com.quareto.sociax.t4.homie.utils.ScaleUpdater;
import com.quareto.sociax.t4.homie.utils.ViewAnimationTask;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;

public class HomieWelcomeManFragment extends HomieAnimFragment {

    private ImageView boyOne, boyTwo, boyFive,girlThree,girlFour,welcomeDec;
    private TextView startButton;

    private ViewAnimationTask boyTwoAnim,boyFiveAnim,girlFourAnim,welcomeDecAnim,girlThreeAnim;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_homie_welcome_man;
    }

    @Override
    public void initViews() {

        boyOne = (ImageView) findView(R.id.iv_boy_1);
        boyTwo = (ImageView) findView(R.id.iv_boy_2);
        boyFive = (ImageView) findView(R.id.iv_boy_5);
        girlThree = (ImageView) findView(R.id.iv_girl_3);
        girlFour = (ImageView) findView(R.id.iv_girl_4);
        welcomeDec = (ImageView) findView(R.id.iv_welcome_dec);
        startButton = (TextView) findView(R.id.tv_start_homie);

        // Every task gets the same scale values (0, 1.1, 1, 1.1, 1). Only the fourth argument
        // varies: 0 for boyTwo and girlThree, 300 for boyFive and girlFour, and 600 for the
        // caption, which gives three groups.
        boyTwoAnim = new ViewAnimationTask(300,
                boyTwo,
                false,
                0,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        girlThreeAnim = new ViewAnimationTask(300,
                girlThree,
                false,
                0,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        boyFiveAnim = new ViewAnimationTask(300,
                boyFive,
                false,
                300,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        girlFourAnim = new ViewAnimationTask(300,
                girlFour,
                false,
                300,
                new ScaleUpdater(),
                new FloatEvaluator(),
                0,
                1.1f,
                1f,
                1.1f,
                1f);

        welcomeDecAnim = new ViewAnimationTask(300,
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

        // The tasks are only registered here. In this class they are started from loadData,
        // not from initViews.
        addAnimator(boyTwoAnim);
        addAnimator(girlThreeAnim);
        addAnimator(boyFiveAnim);
        addAnimator(girlFourAnim);
        addAnimator(welcomeDecAnim);


    }

    @Override
    protected void loadData() {
        super.loadData();
        // Only boyTwoAnim is null-checked because initViews assigns all five tasks together. The
        // check lets loadData run before initViews without throwing a NullPointerException.
        if (boyTwoAnim!=null){
            boyTwoAnim.start();
            girlThreeAnim.start();
            boyFiveAnim.start();
            girlFourAnim.start();
            welcomeDecAnim.start();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        // startButton is assigned in initViews, so this method must run after it, or this call
        // throws a NullPointerException.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens HomieLoginActivity through ActivityStack; this fragment does
                // not finish its own activity.
                ActivityStack.startActivity(getActivity(), HomieLoginActivity.class);
            }
        });

    }

    @Override
    public void readArguments() {

    }
}
