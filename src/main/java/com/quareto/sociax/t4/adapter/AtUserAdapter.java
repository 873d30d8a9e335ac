/*
 * Lists the users found for a mention. The base adapter inflates the row and loads the avatar, and
 * this class adds the name. A load runs refreshHeader, then refreshNew, then searchUser with the
 * keyword and the inherited maxId cursor.
 */
package com.quareto.sociax.t4.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.model.ModelSearchUser;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

/**
 * The users to mention: those whose name contains the keyword (null: everyone), avatar and name.
 */
public class AtUserAdapter extends BaseSociaxListAdapter {
    /**
     * Fixed at construction, so searching for another keyword needs a new adapter.
     */
    private String keyword;

    public AtUserAdapter(Activity activity, ListData<SociaxItem> list, String keyword) {
        super(activity, list);
        this.keyword = keyword;
    }

    /**
     * Casts the item, so every entry in list must be a ModelSearchUser or this throws
     * ClassCastException.
     */
    public ModelSearchUser getUser(int position) {
        return (ModelSearchUser) list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base inflates item_sociax_user and binds the avatar, and this only fills in the
        // name.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.unnames)).setText(getUser(position).getUname());
        return row;
    }

    @Override
    public ListData<SociaxItem> refreshHeader(SociaxItem firstItem) throws VerifyErrorException, ApiException {
        // Ignores firstItem and always asks for the first load.
        return refreshNew(0);
    }

    /** A search answers in one page: there is nothing after it. */
    @Override
    public ListData<SociaxItem> refreshFooter(SociaxItem lastItem) {
        return null;
    }

    @Override
    public ListData<SociaxItem> refreshNew(int count) throws VerifyErrorException, ApiException {
        // Neither class assigns maxId, so it stays at 0 unless a caller sets it.
        return getApi().searchUser(keyword, maxId);
    }
}
