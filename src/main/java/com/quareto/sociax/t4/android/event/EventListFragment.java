/*
 * Builds an event list fragment on the shared list base class, with EventListModel.DataBean as its
 * item type, the same model EventFragment shows.
 */
package com.quareto.sociax.t4.android.event;

import com.quareto.sociax.t4.model.EventListModel;
import com.quareto.sociax.thinksnsbase.base.BaseListFragment;
import com.quareto.sociax.thinksnsbase.base.BaseListLoader;
import com.quareto.sociax.thinksnsbase.base.ListLoader;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import java.io.Serializable;

public class EventListFragment extends BaseListFragment<EventListModel.DataBean> {

    @Override
    protected ListLoader<EventListModel.DataBean> createLoader() {
        return null;
    }

    @Override
    protected void initAdapter() {
        // Assigns the inherited loader field, passing the activity and this fragment.
        loader = new BaseListLoader<EventListModel.DataBean>(getActivity(), this) {
            @Override
            public ListData<EventListModel.DataBean> loadListData(String maxId) {
                return null;
            }

            @Override
            protected ListData<EventListModel.DataBean> readCacheData(Serializable data) {
                return null;
            }

            @Override
            public String getCacheKey() {
                return null;
            }

            @Override
            public void requestData() {

            }
        };
    }
}
