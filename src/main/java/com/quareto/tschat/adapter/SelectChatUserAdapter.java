/*
 * Lists users for picking chat participants, in single mode with a tap or in multi mode with
 * checkboxes. The selection lives in the static selectedUsers list, matched by uid, which every
 * constructor replaces with an empty one. Each tap updates that list, notifies the
 * OnUserSelectListener and redraws the list. The redraw calls getCount, which tells the hosting
 * ActivitySelectUser whether anything is selected. getItemView also highlights searchKeyword
 * inside the displayed name.
 */
package com.quareto.tschat.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.tschat.R;
import com.quareto.tschat.base.BaseUserAdapter;
import com.quareto.tschat.bean.Entity;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.ui.ActivitySelectUser;
import com.quareto.tschat.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectChatUserAdapter extends BaseUserAdapter {
    /**
     * One static list shared by every instance and read through getSelectedUsers. A new adapter
     * discards the previous selection.
     */
    public static List<ModelUser> selectedUsers;
    private boolean singleMode = false;
    private String searchKeyword = "";
    protected Fragment fragment;

    public SelectChatUserAdapter(Fragment fragment, boolean singleMode, OnUserSelectListener listener) {
        super(fragment.getActivity());
        this.fragment = fragment;
        SelectChatUserAdapter.selectedUsers = new ArrayList<ModelUser>();
        this.singleMode = singleMode;
        this.selectListener = listener;
    }

    public static List<ModelUser> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public Entity getEntity(int position) {
        return getItemAt(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    @Override
    public int getCount() {
        // Runs on every redraw to push whether anything is selected to the host. The cast requires
        // the fragment to sit in an ActivitySelectUser.
        ActivitySelectUser activity = (ActivitySelectUser) fragment.getActivity();
        if (selectedUsers.size() > 0) {
            activity.setHasSelection(true);
        } else {
            activity.setHasSelection(false);
        }
        // Reports 0 when no user list is set, otherwise the size given by the base class.
        return users == null ? 0 : getDataSize();
    }


    @SuppressLint("NewApi")
    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_selectuser, null);
            holder.avatarView = (ImageView) view.findViewById(R.id.image_photo);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_select_chat_user);
            holder.nameView = (TextView) view.findViewById(R.id.unnames);
            holder.introView = (TextView) view.findViewById(R.id.uncontent);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            holder.groupIcon = (ImageView) view.findViewById(R.id.iv_user_group);
            holder.homieCountView = (TextView) view.findViewById(R.id.tv_homie_number);
            //靠譜指數
            holder.reliableView = (TextView) view.findViewById(R.id.tv_reliable_index);
            //相交数
            holder.intersectionView = (TextView) view.findViewById(R.id.tv_intersection_count);
            //字母
            holder.sortNameView = (TextView) view.findViewById(R.id.tv_sort_name);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        // The bound user is also stored on the row view under a keyed tag.
        view.setTag(R.id.tag_search_user, getItemAt(position));
        ModelUser user = getItemAt(position);
        // The sort-name header is shown only for users whose sort name is non-empty.
        if (TextUtils.isEmpty(user.getSortName())){
            holder.sortNameView.setVisibility(View.GONE);
        }else {
            holder.sortNameView.setVisibility(View.VISIBLE);
            holder.sortNameView.setText(user.getSortName());
        }
        ImageLoader.getInstance(context).displayImage(user.getPostUface(), holder.avatarView);
        String nickName = user.getRemark();
        // The remark is shown when present, otherwise the user name.
        if (TextUtils.isEmpty(nickName)) {
            nickName = user.getUserName();
        }
        // The isEmpty check is needed because contains("") is always true. Every occurrence is
        // wrapped, so the name "anna" with keyword "an" becomes "<font
        // color='#ff0757'>an</font>na" before Html.fromHtml renders it.
        if (nickName.contains(searchKeyword) && !TextUtils.isEmpty(searchKeyword)) {
            String highlightedKeyword = "<font color='#ff0757'>" + searchKeyword + "</font>";
            holder.nameView.setText(Html.fromHtml(nickName.replace(searchKeyword, highlightedKeyword)));
        } else {
            holder.nameView.setText(nickName);
        }
        holder.introView.setText(user.getIntro());
        holder.itemLayout.setTag(R.id.tag_position, position);
        if (!singleMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The check state comes from selectedUsers by uid, not from the view, because a
            // recycled checkbox still holds the previous row's state.
            if (isSelected(getItemAt(position).getUid())) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setBackgroundResource(R.mipmap.icon_selected);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setBackgroundResource(R.mipmap.icon_select);

            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.intersectionView.setText(String.format(context.getString(R.string.chat_intersection_count),user.getIntersection_count()));
        holder.reliableView.setText(String.format(context.getString(R.string.chat_reliable_index), user.getScore()));
        holder.homieCountView.setText(String.format(context.getString(R.string.chat_homie_number), user.getUid()));
        if (user.getUser_group()==null||user.getUser_group().isEmpty()){
            holder.groupIcon.setVisibility(View.GONE);
        }else {
            holder.groupIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(user.getUser_group().get(0)).transform(new GlideRoundTransform(context)).dontAnimate().into(holder.groupIcon);
        }

        // The handler captures position, so it acts on the entry this row was last bound to.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
                if (singleMode) {
                    // Single mode removes every listed user from the selection, including the
                    // tapped one, before adding the tapped user. For the listed users only that
                    // one stays selected, and it appears just once.
                    for (int i = 0; i < users.size(); i++) {
                        if (i != position) {
                            deselectUser(users.get(i).getUid());
                        }
                    }
                    cb.setChecked(true);
                    deselectUser(users.get(position).getUid());
                    SelectChatUserAdapter.selectedUsers.add(users.get(position));
                    if (selectListener != null) {
                        selectListener.onUserSelected(users.get(position));
                    }
                } else {
                    // Multi mode flips the checkbox first and then adds or removes the user to
                    // match its new state.
                    cb.toggle();
                    if (cb.isChecked()) {
                        SelectChatUserAdapter.selectedUsers.add(getItemAt(position));
                    } else {
                        deselectUser(getItemAt(position).getUid());
                    }
                    if (selectListener != null) {
                        selectListener.onSelectionChanged(selectedUsers);
                    }
                }
                // Redraws every row so their checkboxes reflect the new selection, and lets
                // getCount update the host's selection flag.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * A linear scan by uid, so the cost grows with the size of the selection.
     */
    private boolean isSelected(int uid) {
        if (selectedUsers.size() == 0) {
            return false;
        } else {
            int len = selectedUsers.size();
            for (int i = 0; i < len; i++) {
                if (selectedUsers.get(i).getUid() == uid) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The index steps back after each removal so the element that shifts into that slot is also
     * checked. Removing uid 5 from [5,5,7] leaves [7].
     */
    private void deselectUser(int uid) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).getUid() == uid) {
                selectedUsers.remove(i);
                i--;
            }
        }
    }

    private OnUserSelectListener selectListener;

    /**
     * onUserSelected is fired for single-mode taps with the chosen user. onSelectionChanged is
     * fired for multi-mode taps with the whole shared selection list.
     */
    public interface OnUserSelectListener {
        void onUserSelected(ModelUser user);

        void onSelectionChanged(List<ModelUser> selectedUsers);
    }

    private class ItemHolder {
        ImageView avatarView;
        TextView nameView;
        TextView introView;
        CheckBox checkBox;
        RelativeLayout itemLayout;
        TextView sortNameView;
        ImageView groupIcon;
        TextView homieCountView;
        TextView reliableView;//靠谱指数
        TextView intersectionView;//相交数
    }


    public ModelUser getItemAt(int position) {
        return users.get(position);
    }

    /**
     * Only stores the keyword, which takes effect on the next redraw. This method does not call
     * notifyDataSetChanged.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

}
