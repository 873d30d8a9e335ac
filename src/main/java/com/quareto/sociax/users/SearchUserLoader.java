/*
 * Backs a user-search list for one fixed keyword. Header refreshes run searchUser through
 * refreshNew, while footer refreshes load nothing, so a search shows a single page.
 */
package com.quareto.sociax.users;

import com.quareto.sociax.t4.adapter.BaseSociaxListAdapter;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.ListAreEmptyException;

public class SearchUserLoader extends BaseSociaxListAdapter {


    private String keyword;

    public SearchUserLoader(FragmentSociax context, ListData<SociaxItem> list, String keyword) {
        super(context, list);
        this.keyword = keyword;
    }


    @Override
    public ListData<SociaxItem> refreshHeader(SociaxItem obj) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
        // The argument 0 has no effect, because refreshNew sends the inherited maxId field and not
        // its parameter.
        return refreshNew(0);
    }

    @Override
    public ListData<SociaxItem> refreshFooter(SociaxItem obj) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
        return null;
    }

    @Override
    public ListData<SociaxItem> refreshNew(int friendId) throws VerifyErrorException, ApiException, ListAreEmptyException {
        // The search request is synchronous, and the result is returned directly to the caller.
        return getApi().searchUser(keyword, maxId);
    }

}
