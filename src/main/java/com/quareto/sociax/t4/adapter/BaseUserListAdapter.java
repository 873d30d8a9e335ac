/*
 * Adds no behaviour. It only narrows construction to the fragment form, so user lists take their
 * context from the fragment's activity.
 */
package com.quareto.sociax.t4.adapter;

import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

/**
 * Base of the lists of users.
 */
public abstract class BaseUserListAdapter extends BaseSociaxListAdapter {

    public BaseUserListAdapter(FragmentSociax fragment, ListData<SociaxItem> list) {
        super(fragment, list);
    }
}
