/*
 * Base for list loaders, holding the context and fragment they load for; subclasses fetch a page,
 * turn a cached value back into a page and name the key it is cached under.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.content.Context;

import com.quareto.sociax.thinksnsbase.bean.ListData;

import java.io.Serializable;

/**
 * A list fragment's loader: loads pages after a max id and reads a page kept in the cache under
 * getCacheKey.
 */
public abstract class BaseListLoader<T> implements ListLoader<T> {
    protected Context context;
    protected BaseListFragment<T> fragment;

    public BaseListLoader(Context context, BaseListFragment<T> fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public abstract ListData<T> loadListData(String maxId);

    protected abstract ListData<T> readCacheData(Serializable data);

    public abstract String getCacheKey();
}
