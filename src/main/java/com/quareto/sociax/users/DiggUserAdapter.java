/*
 * Fills a list with the users returned by getDiggUsers for one source id, and draws each row with
 * avatar, name, user-group badges, score, common-contact count and a follow button. Pages load on
 * a background thread: loadUsers asks the API for users after the lastId cursor and parses the
 * JSON array into ModelDiggUser items. It advances lastId and hands the page to the inherited
 * resultHandler. The refresh methods therefore return null, and their data arrives later through
 * that handler. refreshHeader resets lastId to 0 before loading, and refreshFooter continues from
 * where the last page ended.
 */
package com.quareto.sociax.users;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.homieztech.www.R;
import com.quareto.sociax.t4.adapter.BaseUserListAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.function.FollowFunction;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.component.HolderSociax;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.model.ModelDiggUser;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.ListAreEmptyException;

import java.util.List;

import org.json.JSONArray;

public class DiggUserAdapter extends BaseUserListAdapter {
    /**
     * Builds the user-group badge views inside each row.
     */
    private UnitSociax userGroupUnit;
    /**
     * Id passed to getDiggUsers on every page request; fixed for the adapter's life.
     */
    private int sourceId;
    /**
     * Paging cursor: the id of the last user in the most recent non-empty page, or 0 to start from
     * the beginning.
     */
    private int lastId = 0;

    public DiggUserAdapter(FragmentSociax context, ListData<SociaxItem> list, int sourceId) {
        super(context, list);
        this.sourceId = sourceId;
        userGroupUnit = new UnitSociax(this.context);
    }


    /**
     * Every item is cast to ModelDiggUser, so a list holding another SociaxItem type throws
     * ClassCastException here.
     */
    public ModelDiggUser getUser(int position) {
        return (ModelDiggUser) list.get(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A recycled row keeps its holder under the tag_viewholder key, so findViewById runs only
        // when a row is first inflated.
        HolderSociax holder = null;
        if (v == null) {
            holder = new HolderSociax();
            v = inflater.inflate(R.layout.listitem_user, null);
            holder.iv_user_photo = (ImageView) v.findViewById(R.id.image_photo);
            holder.tv_user_name = (TextView) v.findViewById(R.id.unnames);
            holder.tv_user_content = (TextView) v.findViewById(R.id.uncontent);
            holder.tv_user_add = (TextView) v.findViewById(R.id.image_add);
            holder.tv_mixed_count = (TextView) v.findViewById(R.id.tv_mixed_count);
            holder.ll_user_group = (LinearLayout) v.findViewById(R.id.ll_uname_adn);
            v.setTag(R.id.tag_viewholder, holder);
        } else {
            holder = (HolderSociax) v.getTag(R.id.tag_viewholder);
        }

        // The row is re-tagged on every bind, so a recycled row's tag always points to the user
        // now shown.
        v.setTag(R.id.tag_search_user, getUser(position));
        // Avatar is cropped to a circle, and DiskCacheStrategy.ALL keeps both the downloaded and
        // the transformed image on disk.
        Glide.with(context)
                .load(getUser(position).getUserface())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(context))
                .crossFade()
                .into(holder.iv_user_photo);
        ModelDiggUser user = getUser(position);

        // A non-empty remark wins over the user name, so a user with remark "" and uname "Lee"
        // shows "Lee".
        holder.tv_user_name.setText(TextUtils.isEmpty(user.getRemark()) ? user.getUname() : user.getRemark());

        // Recycled rows still hold the previous user's badges; clearing first stops them from
        // piling up.
        holder.ll_user_group.removeAllViews();

        //用户组
        if (user.getUserApprove() != null && user.getUserApprove().getApprove() !=null) {

            List<String> approve = user.getUserApprove().getApprove();
            // Badges are added only for a non-empty list; with no approvals the container stays
            // empty after the clear above.
            if (approve !=null && !approve.isEmpty() ) {
                userGroupUnit.addUserGroup(approve, holder.ll_user_group);
            }
        }

        holder.tv_user_add.setVisibility(View.VISIBLE);

        // Position and user ride on the button view that the click handler passes to
        // FollowFunction.
        holder.tv_user_add.setTag(R.id.tag_position, position);
        holder.tv_user_add.setTag(R.id.tag_follow, getUser(position));

        // The signed-in user's own row hides the common-contact count; every other row fills the
        // count into the chat_intersection_count format.
        if (user.getUid() == Quareto.getCurrentUser().getUid()) {
            holder.tv_mixed_count.setVisibility(View.GONE);
        } else {

            holder.tv_mixed_count.setVisibility(View.VISIBLE);
            holder.tv_mixed_count.setText(String.format(context.getString(R.string.chat_intersection_count), getUser(position).getIntersection_count()));
        }
        holder.tv_user_content.setText(String.format(context.getString(R.string.chat_reliable_index), getUser(position).getScore()));

        if (getUser(position).getUid() != Quareto.getCurrentUser().getUid()) {
            holder.tv_user_add.setVisibility(View.VISIBLE);
            // Only the exact string "0" gets the follow style; any other value shows as followed.
            // equals is called on the value, so getFollowing must not return null.
            if (getUser(position).getFollowing().equals("0")) {
                holder.tv_user_add.setBackgroundResource(R.drawable.homie_follow_backgound);
                holder.tv_user_add.setText(R.string.fav_add_follow);
                holder.tv_user_add.setTextColor(context.getResources().getColor(R.color.homie_purple_text));
            } else {
                holder.tv_user_add.setBackgroundResource(R.drawable.homie_followed_backgound);
                holder.tv_user_add.setText(R.string.fav_followed);
                holder.tv_user_add.setTextColor(context.getResources().getColor(R.color.homie_text_gray));
            }
        } else {
            holder.tv_user_add.setVisibility(View.GONE);
        }
        // This check decides the button's final visibility: hidden on the signed-in user's own row
        // and shown on every other.
        if(getUser(position).getUid() == Quareto.getCurrentUser().getUid()){
            holder.tv_user_add.setVisibility(View.GONE);
        }else {
            holder.tv_user_add.setVisibility(View.VISIBLE);
        }
        holder.tv_user_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before the follow change starts, so a second tap
                // cannot start another one.
                v.setClickable(false);
                new FollowFunction(context, DiggUserAdapter.this, v).changeFollow();

            }
        });

        return v;
    }


    @Override
    public SociaxItem getSociaxItem(int location) {
        return getUser(location);
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }


    @Override
    public ListData<SociaxItem> refreshHeader(SociaxItem obj) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
        // refreshNew ignores maxId, so the 20 has no effect. The header is the list from the
        // start, so the cursor goes back to the first page.
        lastId = 0;
        return refreshNew(20);
    }

    @Override
    public ListData<SociaxItem> refreshFooter(SociaxItem obj) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
        // Loads the page after the current lastId; the result comes through resultHandler, so null
        // is returned here.
        loadUsers();
        return null;
    }

    @Override
    public ListData<SociaxItem> refreshNew(int maxId) throws VerifyErrorException, ApiException, ListAreEmptyException, DataInvalidException {
        // Header and footer both go through loadUsers, which continues from the current lastId
        // (the header has reset it to 0).
        loadUsers();
        return null;
    }


    // Loads the next page of users on a background thread and hands it to the result handler
    private void loadUsers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the API call below does not block the UI thread.
                Quareto app = (Quareto) context.getApplicationContext();
                try {
                    // The API result is turned into a string and parsed as a JSON array, so it
                    // must print as JSON array text.
                    String datastr = app.getUserApi().getDiggUsers(sourceId, lastId).toString();

                    JSONArray array = new JSONArray(datastr);
                    ListData<SociaxItem> users = new ListData<SociaxItem>();

                    // An empty page adds nothing and leaves lastId as it was, but an empty list is
                    // still delivered.
                    if (array.length() == 0) {
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            ModelDiggUser user = new ModelDiggUser(array.getJSONObject(i));
                            users.add(user);
                            // The cursor takes the id of the page's last user: for users with ids
                            // 51, 48 and 40, lastId becomes 40.
                            if (i == array.length() - 1) {
                                lastId = user.getId();
                            }
                        }
                    }
                    // Delivered from the worker thread, not the UI thread.
                    resultHandler.deliverResult(users);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
