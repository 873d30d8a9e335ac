/*
 * Drives a list fragment's first load once its activity exists; subclasses supply the loader and
 * the adapter.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment listing what its loader loads. Once its activity exists: createLoader, then
 * initAdapter (which may set the loader itself), then the loader's requestData.
 */
public abstract class BaseListFragment<T> extends Fragment {

    protected ListLoader<T> loader;

    protected abstract ListLoader<T> createLoader();

    protected abstract void initAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before initAdapter so the adapter can use it; whatever loader is in the field
        // after initAdapter is the one asked for data.
        loader = createLoader();
        initAdapter();
        loader.requestData();
    }
}
