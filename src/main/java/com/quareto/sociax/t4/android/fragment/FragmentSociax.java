/*
 * Gives every screen fragment one inflated view and a fixed start-up sequence, so subclasses only
 * fill in the hooks. onCreateView decides whether to inflate or reuse the view. onViewCreated runs
 * the hooks behind the initialized flag and then calls loadIfShown, which setUserVisibleHint also
 * calls. The loaded flag, set only by the base loadData, keeps the first-show load from repeating.
 * The composite subscription holds Rx work until onDestroy.
 */
package com.quareto.sociax.t4.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments. The view is inflated from getLayoutId once and kept for the
 * fragment's life (a pager that drops a page and shows it again gets the same view back); once it
 * exists (and any binding a subclass does in onCreateView is done) the hooks run, once, in the order
 * readArguments, initViews, bindListeners, initData. loadData runs when the page is first shown to
 * the user: at once outside a pager, and in a pager when its page is first selected.
 */
public abstract class FragmentSociax extends Fragment {

    /**
     * Inflated once and kept after the view is torn down, so a re-created view reuses it along
     * with its state.
     */
    protected View rootView;
    /** The height the top view was moved down by in applyTopInset. */
    protected int topInset;
    private boolean initialized;
    /**
     * Set only by the base loadData, which is why overrides call super.
     */
    private boolean loaded;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public abstract int getLayoutId();

    public abstract void readArguments();

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void initData();

    /** Loads the page's data when it is first shown; overrides call super first. */
    protected void loadData() {
        loaded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(getLayoutId(), container, false);
        else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards the hooks so that a re-shown page does not bind listeners or reload its data a
        // second time on the reused view.
        if (!initialized) {
            initialized = true;
            readArguments();
            initViews();
            bindListeners();
            initData();
        }
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; loadIfShown then waits on initialized, and
        // onViewCreated calls it again.
        loadIfShown();
    }

    private void loadIfShown() {
        // Outside a pager the hint keeps its default of true, so the load runs right after the
        // hooks.
        if (initialized && getUserVisibleHint() && !loaded)
            loadData();
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /** Keeps a subscription until the fragment goes, so its result never reaches a dead fragment. */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Moves a view at the top of the page down below the status bar when the window draws behind
     * it (a translucent status bar); topInset keeps the distance.
     */
    protected void applyTopInset(View view) {
        // Reset on each call, so topInset holds 0 when the status bar is opaque.
        topInset = 0;
        if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
            topInset = getResources().getDimensionPixelSize(
                    getResources().getIdentifier("status_bar_height", "dimen", "android"));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed height grows; e.g. a 144px
        // bar with a 72px inset becomes 216px and gets 72px more top padding, keeping its content
        // height.
        if (params.height > 0)
            params.height += topInset;
        // The inset is added to the current padding, not set in place of it.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + topInset,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
