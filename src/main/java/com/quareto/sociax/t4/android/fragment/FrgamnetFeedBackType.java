/*
 * Lets the user pick a feedback kind from a list fetched from the server and returns it to the
 * calling activity. initViews binds a RecyclerView adapter to the types list. loadData runs once,
 * when the page is first shown, and replaces that list's contents before refreshing the adapter. A
 * tap puts the chosen ModelFeedBack in the result under "type" and finishes the host activity.
 */
package com.quareto.sociax.t4.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.model.ModelFeedBack;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The kinds of feedback; the one picked goes back to the feedback screen under "type". */
public class FrgamnetFeedBackType extends FragmentSociax {

    /**
     * The adapter's backing list, refilled in place by loadData.
     */
    private final List<ModelFeedBack> types = new ArrayList<>();
    private CommonAdapter<ModelFeedBack> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.homie_in_followed_fragment;
    }

    @Override
    public void readArguments() {
    }

    @Override
    public void initViews() {
        RecyclerView list = findView(R.id.ry_in_followed);
        // Each row uses the platform one-line layout and shows the type's name.
        adapter = new CommonAdapter<ModelFeedBack>(getActivity(), android.R.layout.simple_list_item_1, types) {
            @Override
            protected void convert(ViewHolder holder, ModelFeedBack type, int position) {
                holder.setText(android.R.id.text1, type.getType_name());
            }
        };
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes types directly, as the adapter has no header; putting a
                // ModelFeedBack in an extra compiles only because it is Serializable or
                // Parcelable.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("type", types.get(position)));
                getActivity().finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // false leaves long presses unhandled.
                return false;
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void loadData() {
        // super sets the loaded flag, so the request runs once per fragment.
        super.loadData();
        new Api.PhotoApi().getFeedbackTypes(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                types.clear();
                // The callback's data is taken as a List<ModelFeedBack>; clearing and then adding
                // keeps the adapter on the same list.
                types.addAll((List<ModelFeedBack>) data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }
}
