/*
 * Binds the ChatRoom items held by ItemListAdapter to rows of the item_chat_room layout, one room
 * per row. setListType empties the list when the type changes, so the caller has to fill it again
 * with rooms of the new type.
 */
package com.quareto.tschat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.sociax.t4.adapter.ItemListAdapter;
import com.quareto.tschat.R;
import com.quareto.tschat.chat.ChatRoom;
import com.quareto.tschat.utils.TimeUtils;
import com.quareto.tschat.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of one chat list (list type 0 the chats with strangers, 1 the others): face, title,
 * last message with its time, and the unread count when there is one.
 */
public class ChatRoomAdapter extends ItemListAdapter<ChatRoom> {
    /**
     * Starts at 1, so a first setListType(1) keeps the rows and a first setListType(0) clears
     * them.
     */
    private int listType = 1;

    public ChatRoomAdapter(Context context) {
        super(context, new ArrayList<ChatRoom>());
    }

    public List<ChatRoom> getList() {
        // Returns the adapter's own list, not a copy; after changing it the caller must call
        // notifyDataSetChanged.
        return items;
    }

    /** Rooms of another list type don't belong here: a change of type drops the rows. */
    public void setListType(int listType) {
        if (this.listType != listType) {
            items.clear();
            notifyDataSetChanged();
        }
        this.listType = listType;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again each time and nothing from the
        // previous room stays.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_room, parent, false);
        // A room without last_message shows an empty message line instead of failing.
        ChatRoom room = items.get(position);
        ImageLoader.getInstance(context).displayImage(room.getFace(), (ImageView) convertView.findViewById(R.id.iv_room_face));
        ((TextView) convertView.findViewById(R.id.tv_room_title)).setText(room.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_room_time)).setText(TimeUtils.formatTime(room.getMtime()));
        ((TextView) convertView.findViewById(R.id.tv_room_message)).setText(
                room.getLast_message() == null ? "" : room.getLast_message().getContent());
        // The count is written even when the badge is hidden: 0 or less hides it, and 3 shows it
        // with the text 3.
        TextView unread = (TextView) convertView.findViewById(R.id.tv_room_unread);
        unread.setVisibility(room.getUnread() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(room.getUnread()));
        return convertView;
    }
}
