/*
 * Gives each screen a window without the platform title, an optional title bar of its own on top,
 * its layout below, and bound views. onCreate asks the subclass for the title bar, title text,
 * click listeners and layout id while it builds the page. When isTitleEnabled is true, three
 * things follow: the window goes translucent under the status bar, the title bar is padded down,
 * and the keyboard adjuster is attached. The shared fragmentTransaction is begun before the
 * subclass's own onCreate code runs.
 */
package com.quareto.sociax.t4.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.listener.OnTouchListListener;
import com.quareto.sociax.t4.homie.utils.KeyboardHeightAdjuster;
import com.quareto.sociax.thinksnsbase.activity.widget.LoadingView;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. onCreate shows the layout of getLayoutId under the title bar that
 * createTitle returns (none when it returns null); onCreateNoTitle shows the layout alone, for
 * screens whose layout holds its own title bar. Both bind the screen's ButterKnife views and open
 * fragmentTransaction for the screen to add its fragments to and commit.
 */
public abstract class QuaretoAbscractActivity extends FragmentActivity {

    /**
     * Set in onCreate from createTitle; stays null in screens built through onCreateNoTitle.
     */
    protected CustomTitle customTitle;
    protected LoadingView loadingView;
    protected FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView: it calls super.onCreate and requests FEATURE_NO_TITLE,
        // which the platform only accepts before content is added.
        initWindow(savedInstanceState);
        // The vertical page stacks its children in the order they are added: title bar first, then
        // the inflated layout.
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        setContentView(page);
        customTitle = createTitle();
        if (customTitle != null) {
            // Explicit params make the title bar full width and exactly title_height tall;
            // setupTitleBar needs these params to exist and the height to be positive.
            page.addView(customTitle.getLayout(), ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.title_height));
            customTitle.setTitle(getTitleText());
            // The left button finishes the screen unless overridden; a null right listener leaves
            // the right view without a click action.
            customTitle.getLeft().setOnClickListener(getLeftListener());
            customTitle.getRight().setOnClickListener(getRightClickListener());
            if (isTitleEnabled())
                setupTitleBar(customTitle.getLayout());
        }
        // Attached to page, so the layout's root gets the params of a child of the vertical page.
        getLayoutInflater().inflate(getLayoutId(), page, true);
        // Runs after the content is in place, since ButterKnife looks the bound views up in it.
        bindContent();
    }

    /**
     * Stands in for super.onCreate in screens whose layout has its own title bar: the layout fills
     * the window and no title bar is built.
     */
    protected void onCreateNoTitle(Bundle savedInstanceState) {
        initWindow(savedInstanceState);
        setContentView(getLayoutId());
        bindContent();
    }

    private void initWindow(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isTitleEnabled())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
    }

    /** Under a translucent status bar the window no longer resizes for the keyboard: the adjuster does. */
    private void bindContent() {
        if (isTitleEnabled())
            KeyboardHeightAdjuster.attach(this);
        ButterKnife.bind(this);
    }

    protected abstract int getLayoutId();

    /** The text in the middle of the title bar. */
    public abstract String getTitleText();

    /**
     * Whether the screen's title bar extends under a translucent status bar: the window draws
     * behind the status bar, and the title bar (the built one, or the layout's own passed to
     * setupTitleBar) is pushed down by the status bar's height.
     */
    protected boolean isTitleEnabled() {
        // Off by default: no translucent status bar, no extra padding, no keyboard adjuster.
        return false;
    }

    /** The title bar over the layout; the one a screen sets in customTitle, if any. */
    protected CustomTitle createTitle() {
        // Returns the field, which is null unless the subclass set it before super.onCreate; then
        // no title bar is built.
        return customTitle;
    }

    public View.OnClickListener getLeftListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /** The action of the title bar's right view; null where the screen has none. */
    public View.OnClickListener getRightClickListener() {
        return null;
    }

    /** Hears touches on the screen's list; null where the screen has none to hear. */
    public OnTouchListListener getTouchListListener() {
        return null;
    }

    /** Loads the screen's data again after something changed it; nothing where the screen shows none. */
    public void onRefresh() {
    }

    public View getRightTitleView() {
        return customTitle.getRight();
    }

    /** Moves a title bar of the layout (or its back button) down below the translucent status bar. */
    protected void setupTitleBar(View titleBar) {
        // Reads the platform's own status_bar_height dimension by name from the android package.
        int statusBarHeight = getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative constants, and a
        // wrapped bar grows with its padding anyway. Example: a 144px bar under a 72px status bar
        // becomes 216px with 72px more top padding, so 144px still lie below the status bar.
        if (params.height > 0)
            params.height += statusBarHeight;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    protected Bundle getIntentBundle() {
        // Null when the intent carries no extras.
        return getIntent().getExtras();
    }

    /**
     * The server refused the user (status 403): the launch screen logs out and opens login, and the
     * screens behind are closed.
     */
    public void handleForbidden() {
        Intent intent = new Intent(this, QuaretoActivity.class);
        intent.putExtra("login_out", true);
        // NEW_TASK with CLEAR_TASK removes every screen of the task, so back cannot return to a
        // screen of the logged-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
