/*
 * Shows a list of users from the single call to getRelyTopList made in onCreate. The users list is
 * shared by the adapter, the click handler and the callback. The callback replaces the list's
 * contents and notifies the adapter, and the click handler reads the same list, so a row's
 * position picks the matching user. Each row shows the rank, the name, the credit score and a
 * round avatar loaded by Glide.
 */
package com.quareto.sociax.t4.android.findpeople;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.ItemListAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * The reliability ranking (靠谱排行榜, from the discover tab and its pull-down): the users with the
 * highest credit score first; a row opens that user's home page.
 */
public class ActivityFindPeopleDetails extends QuaretoAbscractActivity {
    /**
     * Empty until the request succeeds, so the list starts blank.
     */
    private List<ModelUser> users = new ArrayList<>();

    @Override
    public String getTitleText() {
        return "靠谱排行榜";
    }

    @Override
    protected CustomTitle createTitle() {
        return new LeftAndRightTitle(R.drawable.btn_back, this);
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_people_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.lv_top_rely);
        final ItemListAdapter<ModelUser> adapter = new ItemListAdapter<ModelUser>(this, users) {
            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                // The add button is hidden only when a row is inflated; recycled rows keep it
                // hidden because nothing shows it again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.listitem_user, parent, false);
                    convertView.findViewById(R.id.image_add).setVisibility(View.GONE);
                }
                // The rank is the position plus one, so the first row reads "1. name"; the order
                // is that of the server reply.
                ModelUser user = users.get(position);
                ((TextView) convertView.findViewById(R.id.unnames)).setText((position + 1) + ". " + user.getUserName());
                ((TextView) convertView.findViewById(R.id.uncontent)).setText("靠谱指数 " + user.getUserCredit().getScore_value());
                // default_user shows while the face loads, and each avatar is cropped round.
                Glide.with(ActivityFindPeopleDetails.this).load(user.getFace()).placeholder(R.drawable.default_user)
                        .transform(new GlideCircleTransform(ActivityFindPeopleDetails.this))
                        .into((ImageView) convertView.findViewById(R.id.image_photo));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The uid goes as an int under the key "uid" to HomieUserHomeActivity.
                bundle.putInt("uid", users.get(position).getUid());
                ActivityStack.startActivity(ActivityFindPeopleDetails.this, HomieUserHomeActivity.class, bundle);
            }
        });
        // The arguments 20 and 1 go to the API as given; this is the only request the page makes.
        Quareto.getInstance().getCongenialApi().getRelyTopList(20, 1, new ApiCallbacks.ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                // Clearing before addAll replaces earlier rows instead of appending to them; the
                // cast assumes the data is a List of ModelUser.
                users.clear();
                users.addAll((List<ModelUser>) data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object error) {
                // On failure the list stays as it was and the error's string form is shown as a
                // toast.
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }
}
