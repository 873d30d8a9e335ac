/*
 * Ties an Android list to paged API loads. Subclasses implement the three refresh methods, which
 * block on the network. loadInitData runs the first load on a worker thread, and the page travels
 * through ResultHandler to the main thread, where it is appended to list and the view is redrawn.
 * getView inflates the common user row and loads the avatar, and subclasses call it and then fill
 * in the rest.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.ListAreEmptyException;

/**
 * A list of items loaded page by page from the API. The refresh methods load a page (blocking,
 * off the main thread); a page they load, or deliver later through resultHandler, is added to the
 * list on the main thread.
 */
public abstract class BaseSociaxListAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Held by reference, not copied. This class only appends pages to it, so loading again adds
     * rows unless the caller clears the list first.
     */
    protected ListData<SociaxItem> list;
    /** The paging cursor the subclass's requests send. */
    protected int maxId;
    /**
     * Made at construction and bound to the main looper, whichever thread creates the adapter.
     */
    protected ResultHandler resultHandler = new ResultHandler();

    public BaseSociaxListAdapter(FragmentSociax fragment, ListData<SociaxItem> list) {
        // getActivity() is null while the fragment is not attached, and the context would then be
        // null.
        this(fragment.getActivity(), list);
    }

    public BaseSociaxListAdapter(Context context, ListData<SociaxItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /** The newest page, above the given first item (null: the list from the start). */
    public abstract ListData<SociaxItem> refreshHeader(SociaxItem firstItem) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

    /** The page after the given last item. */
    public abstract ListData<SociaxItem> refreshFooter(SociaxItem lastItem) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

    /**
     * How count is used is left to the subclass.
     */
    public abstract ListData<SociaxItem> refreshNew(int count) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException;

    /** Loads the first page on a worker thread. */
    public void loadInitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // null asks for the list from the start. A null page means there is nothing to
                    // add and is dropped.
                    ListData<SociaxItem> page = refreshHeader(null);
                    if (page != null)
                        resultHandler.deliverResult(page);
                } catch (Exception e) {
                    // Any failure is only printed: the list stays as it was and no retry follows.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Api getApi() {
        // Reads the shared Api from the application singleton on each call, so Quareto.onCreate
        // must already have run.
        return Quareto.getInstance().getApi();
    }

    public SociaxItem getSociaxItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return getSociaxItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted.
        return position;
    }

    /** A row with the item's avatar. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_sociax_user, parent, false);
        // The avatar is loaded again on every bind, so a recycled row gets the new user's picture,
        // not the old one.
        Glide.with(context).load(getSociaxItem(position).getUserface())
                .error(R.drawable.default_user)
                .transform(new GlideCircleTransform(context))
                .into((ImageView) convertView.findViewById(R.id.image_photo));
        return convertView;
    }

    /** Hands a loaded page, from any thread, to the list on the main thread. */
    public class ResultHandler extends Handler {
        ResultHandler() {
            // Binding to the main looper lets deliverResult be called from the worker thread,
            // while handleMessage touches the list and the adapter on the UI thread.
            super(Looper.getMainLooper());
        }

        public void deliverResult(ListData<SociaxItem> page) {
            obtainMessage(0, page).sendToTarget();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Appends at the end: a list of 20 plus a page of 10 gives 30 rows, then the view
            // redraws.
            list.addAll((ListData<SociaxItem>) msg.obj);
            notifyDataSetChanged();
        }
    }
}
