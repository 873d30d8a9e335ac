/*
 * Backs a grid of chat members in which a ModelUser with uid -1 is drawn as an add button and one
 * with uid -2 as a button that switches between "show" and "delete" modes. getView binds each
 * recycled row through a ViewHolder. Member rows show the remark or the name, an optional group
 * badge, and a delete marker only in delete mode and never for the logged-in user. A tap on a
 * member avatar goes to the OnChatItemClickListener in show mode, or in delete mode to the hosting
 * Context's deleteMember when that Context implements ChatMembersInter. refreshRemarks copies the
 * remark held in RemarkAdapter's static fields onto the matching member.
 */
package com.quareto.tschat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quareto.sociax.thinksnsbase.activity.widget.GlideRoundTransform;
import com.quareto.tschat.R;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.listener.ChatMembersInter;
import com.quareto.tschat.listener.OnChatItemClickListener;
import com.quareto.tschat.widget.roundimageview.RoundedImageView;

import java.util.List;

public class ChatInfoUserAdapter extends BaseAdapter {

    List<ModelUser> users;
    LayoutInflater inflater;

    /**
     * Only "show" and "delete" are tested with equals. getView shows delete markers only for
     * "delete", while clicks and toggleDeleteMode treat any value other than "show" as delete
     * mode.
     */
    private String displayMode = "show";
    private Context context;
    private OnChatItemClickListener clickListener;
    private int chatType;

    public ChatInfoUserAdapter(Context context, List<ModelUser> users, String displayMode,int chatType) {
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
        this.chatType =chatType;
    }

    /**
     * Matches members by comparing the uid's decimal string with RemarkAdapter.targetUid, so uid
     * 42 matches "42". Every matching entry gets targetRemark. The grid is redrawn only when the
     * list is non-null and a target uid is set.
     */
    public void refreshRemarks(){
        if (null != users && !TextUtils.isEmpty(RemarkAdapter.targetUid)){
            for (int i = 0;i< users.size();i++){
                if (String.valueOf(users.get(i).getUid()).equals(RemarkAdapter.targetUid)){
                    users.get(i).setRemark(RemarkAdapter.targetRemark);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnChatItemClickListener(OnChatItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    public ModelUser getUserAt(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_info_user, null);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.img_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.img_delete);
            holder.groupView = (ImageView) convertView.findViewById(R.id.iv_user_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The uid decides the row kind: -1 is the add button, -2 the delete-mode toggle, and any
        // other value a real member.
        final ModelUser user = getUserAt(position);

        //uid为-1：添加成员按钮
        if (user.getUid() == -1) {
            holder.groupView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            // Loading the icon replaces whatever avatar a recycled view still showed.
            Glide.with(context).load(R.mipmap.icon_more_news).dontAnimate().into(holder.avatarView);
            holder.nameView.setText("");
            // Re-enabled because a recycled view may come from the logged-in user's row, which
            // disables its avatar.
            holder.avatarView.setEnabled(true);

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a ChatMembersInter host, tapping the add button does nothing.
                    if (context instanceof ChatMembersInter){
                        ((ChatMembersInter)context).addMember(null);
                    }
                }
            });

        //uid为-2：切换删除模式按钮
        } else if (user.getUid() == -2) {
            holder.groupView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            Glide.with(context).load(R.mipmap.icon_minus_news).dontAnimate().into(holder.avatarView);
            holder.nameView.setText("");
            holder.avatarView.setEnabled(true);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the mode redraws every row, so the delete markers appear or
                    // disappear together.
                    toggleDeleteMode();
                }
            });
        } else {
            Glide.with(context).load(user.getUserface()).transform(new GlideRoundTransform(context)).dontAnimate().into(holder.avatarView);
            String remark = user.getRemark();
            // A non-empty remark takes precedence over the user name.
            holder.nameView.setText(TextUtils.isEmpty(remark) ? user.getUserName() : remark);
            if (displayMode.equals("delete")) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            //移除自己
            if (user.getUid() == TSChatManager.getLoginUser().getUid()) {
                // For the logged-in user the marker stays hidden even in delete mode, and the
                // disabled avatar takes no clicks, so the user can neither open nor delete their
                // own entry.
                holder.deleteView.setVisibility(View.GONE);
                holder.avatarView.setEnabled(false);
            } else
                holder.avatarView.setEnabled(true);

            // Only the first entry of the user's group list is drawn as a badge.
            if (user.getUser_group()==null||user.getUser_group().isEmpty()){
                holder.groupView.setVisibility(View.GONE);
            }else {
                holder.groupView.setVisibility(View.VISIBLE);
                Glide.with(context).load(user.getUser_group().get(0)).transform(new GlideRoundTransform(context)).dontAnimate().into(holder.groupView);
            }

            // The bound user is kept under a keyed tag so the shared click listener reads the
            // row's current user when tapped rather than a captured value.
            holder.avatarView.setTag(R.id.tag_search_user, user);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModelUser user = (ModelUser) v.getTag(R.id.tag_search_user);
                    if (displayMode.equals("show")){
                            if (clickListener!= null){
                                // The plain tag is overwritten with the uid before the callback,
                                // so the listener receives a view whose getTag() is the member's
                                // uid, while the keyed user tag stays intact.
                                v.setTag(user.getUid());
                                clickListener.onClickUserHead(v);
                            }

                    }else {
                        if (context instanceof ChatMembersInter){ //群聊删除群成员
                            ((ChatMembersInter)context).deleteMember(user);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Flips between the two modes and redraws the grid, after which each row reads the new
     * displayMode.
     */
    protected void toggleDeleteMode() {
        if (displayMode.equals("show")) {
            displayMode = "delete";
        } else {
            displayMode = "show";
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        ImageView deleteView;
        ImageView groupView;
    }
}
