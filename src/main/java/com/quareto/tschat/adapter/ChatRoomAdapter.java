package com.quareto.tschat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
public class ChatRoomAdapter extends BaseAdapter {
    private Context context;
    private List<ChatRoom> rooms = new ArrayList<ChatRoom>();
    private int listType = 1;

    public ChatRoomAdapter(Context context) {
        this.context = context;
    }

    public List<ChatRoom> getList() {
        return rooms;
    }

    /** Rooms of another list type don't belong here: a change of type drops the rows. */
    public void setListType(int listType) {
        if (this.listType != listType) {
            rooms.clear();
            notifyDataSetChanged();
        }
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_room, parent, false);
        ChatRoom room = rooms.get(position);
        ImageLoader.getInstance(context).displayImage(room.getFace(), (ImageView) convertView.findViewById(R.id.iv_room_face));
        ((TextView) convertView.findViewById(R.id.tv_room_title)).setText(room.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_room_time)).setText(TimeUtils.formatTime(room.getMtime()));
        ((TextView) convertView.findViewById(R.id.tv_room_message)).setText(
                room.getLast_message() == null ? "" : room.getLast_message().getContent());
        TextView unread = (TextView) convertView.findViewById(R.id.tv_room_unread);
        unread.setVisibility(room.getUnread() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(room.getUnread()));
        return convertView;
    }
}
