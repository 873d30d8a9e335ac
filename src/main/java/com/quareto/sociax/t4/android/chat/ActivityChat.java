/*
 * Shows one chat room and sends to it through TSChatManager. The room comes from the intent. It is
 * joined in onResume and left in onPause, and it is replaced whenever the server answers an info
 * or member request through roomHandler, which redraws the title and member grid. Sent and fetched
 * messages both pass through add, which keeps ids unique, and MessageAdapter draws them. Card,
 * place and member picks come back through onActivityResult by request code. Voice recording and
 * playback keep their state in recorder and player.
 */
package com.quareto.sociax.t4.android.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.map.ActivityGetMyLocation;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.tschat.adapter.ChatInfoUserAdapter;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.chat.CardMessageBody;
import com.quareto.tschat.chat.ChatMessage;
import com.quareto.tschat.chat.ChatRoom;
import com.quareto.tschat.chat.MessageBody;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.inter.ChatCoreResponseHandler;
import com.quareto.tschat.listener.ChatMembersInter;
import com.quareto.tschat.listener.OnChatItemClickListener;
import com.quareto.tschat.map.ActivityLocation;
import com.quareto.tschat.recorder.VoiceRecorder;
import com.quareto.tschat.ui.ActivitySelectUser;
import com.quareto.tschat.user.ResultCallback;
import com.quareto.tschat.user.UserRelations;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat room ("room", a ChatRoom; "title"): its messages, fetched again while the screen is shown,
 * sending text, a voice message, a user's card or a place; the title bar's right button shows the
 * members (add, and in a group delete) and, in a single chat, shielding the other user.
 */
public class ActivityChat extends QuaretoAbscractActivity implements ChatMembersInter, OnChatItemClickListener {
    /**
     * Request codes that tell onActivityResult which picker answered.
     */
    private static final int REQUEST_CARD = 1;
    private static final int REQUEST_LOCATION = 2;
    private static final int REQUEST_MEMBERS = 3;

    /**
     * Read from the intent before super.onCreate; replaced by the server's copy in roomHandler.
     */
    private ChatRoom room;
    /**
     * Kept in arrival order; add is its only writer, so message ids in it stay unique.
     */
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private MessageAdapter adapter;
    private EditText contentEdit;
    private View morePanel;
    private View infoPanel;
    private GridView memberGrid;
    private CheckBox shieldBox;
    private TextView voiceButton;
    /**
     * Non-null exactly while a voice message is recording; toggleRecording, onPause and the level
     * handler test it for that.
     */
    private VoiceRecorder recorder;
    /**
     * The last voice message played; released before a new one is made and on destroy.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which builds the title bar and calls getTitleText, and
        // that falls back on room.
        room = (ChatRoom) getIntent().getSerializableExtra("room");
        super.onCreate(savedInstanceState);
        ListView messageList = (ListView) findViewById(R.id.lv_chat_messages);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        // A row tap opens the message by its type; text rows have no action.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(messages.get(position));
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_chat_content);
        morePanel = findViewById(R.id.ll_chat_more);
        infoPanel = findViewById(R.id.ll_chat_info);
        memberGrid = (GridView) findViewById(R.id.gv_chat_members);
        shieldBox = (CheckBox) findViewById(R.id.cb_chat_shield);
        voiceButton = (TextView) findViewById(R.id.tv_chat_voice);
        findViewById(R.id.tv_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentEdit.getText().toString();
                // Whitespace-only input is not sent, but other text is sent untrimmed, and the box
                // is cleared as soon as send is called, not when the server answers.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                MessageBody body = new MessageBody(room.getRoom_id(), "text");
                body.setContent(text);
                send(body);
                contentEdit.setText("");
            }
        });
        findViewById(R.id.iv_chat_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        findViewById(R.id.tv_chat_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChat.this, ActivitySelectUser.class);
                intent.putExtra("select_type", 185);
                startActivityForResult(intent, REQUEST_CARD);
            }
        });
        findViewById(R.id.tv_chat_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChat.this, ActivityGetMyLocation.class);
                intent.putExtra("from_chat", true);
                startActivityForResult(intent, REQUEST_LOCATION);
            }
        });
        shieldBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already turned: the user was shielded when it is unticked now.
                final boolean shielded = !shieldBox.isChecked();
                // Example: a shielded user's box was ticked; the tap unticks it, shielded is true,
                // and on failure setChecked(true) puts the tick back. setChecked fires no
                // OnClickListener, so restoring the box makes no second request.
                UserRelations.setShieldUser(room.getUid(), shielded, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.showToast(String.valueOf(result));
                    }

                    @Override
                    public void onFail(Object result) {
                        shieldBox.setChecked(shielded);
                        ToastUtils.showToast(String.valueOf(result));
                    }
                });
            }
        });
        // Draws the members of the intent's room until the server's copy arrives.
        showMembers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Joining on every resume fetches the room's messages again; add drops those already
        // shown, so after a pause only new ones are appended.
        TSChatManager.joinRoom(room.getRoom_id(), new ChatCoreResponseHandler() {
            @Override
            public void onStart(Object content) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object content) {
                for (ChatMessage message : (List<ChatMessage>) content) {
                    add(message);
                }
            }

            @Override
            public void onFailure(Object content) {
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving stops incoming messages while paused; a recording in progress is discarded, not
        // sent, and the button gets its idle text back.
        TSChatManager.leaveRoom();
        if (recorder != null) {
            recorder.cancel();
            recorder = null;
            voiceButton.setText("录音");
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null until a voice message has been played.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public String getTitleText() {
        String title = getIntent().getStringExtra("title");
        // A non-empty title from the intent wins; for a null or empty one the room's own title is
        // used.
        return TextUtils.isEmpty(title) ? room.getTitle() : title;
    }

    @Override
    protected CustomTitle createTitle() {
        // The right button, through getRightClickListener, toggles the members panel.
        return new LeftAndRightTitle(this, R.drawable.btn_back, "成员");
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap hides the panel; each opening asks the server for the room again,
                // and roomHandler redraws the members when it answers.
                if (infoPanel.getVisibility() == View.VISIBLE) {
                    infoPanel.setVisibility(View.GONE);
                    return;
                }
                infoPanel.setVisibility(View.VISIBLE);
                TSChatManager.getRoomInfo(room.getRoom_id(), roomHandler);
            }
        };
    }

    /** A message from the server, once: the one this device sent comes back with the next fetch. */
    private void add(ChatMessage message) {
        // A linear scan by message_id: a fetch of m messages into a list of n costs about n times
        // m comparisons.
        for (ChatMessage shown : messages) {
            if (shown.getMessage_id() == message.getMessage_id()) {
                return;
            }
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    private void send(MessageBody body) {
        TSChatManager.sendMessage(body, new ChatCoreResponseHandler() {
            @Override
            public void onStart(Object content) {
            }

            @Override
            public void onSuccess(Object content) {
                // The server's copy is shown at once; its id then makes the fetched copy a
                // duplicate that add drops.
                add((ChatMessage) content);
            }

            @Override
            public void onFailure(Object content) {
                ToastUtils.showToast(TSChatManager.message(content));
            }
        });
    }

    /** The first tap starts a voice message, the next sends it. */
    private void toggleRecording() {
        if (recorder == null) {
            recorder = new VoiceRecorder(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Level messages can still arrive after the recording stopped or was
                    // cancelled; with recorder null they are ignored and the idle text stays.
                    if (recorder != null) {
                        // The first msg.what bars of the string follow the label; for 3 that is
                        // three bars.
                        voiceButton.setText("发送语音 " + "▮▮▮▮▮".substring(0, msg.what));
                    }
                }
            });
            try {
                recorder.start("voice_");
                voiceButton.setText("发送语音");
            } catch (Exception e) {
                // Clearing recorder makes the next tap start afresh instead of stopping a
                // recording that never began.
                recorder = null;
                ToastUtils.showToast("请开启录音权限");
            }
            return;
        }
        // The recorder is dropped before the length check, so a too short recording is discarded
        // and the next tap starts a new one.
        int seconds = recorder.stop();
        String path = recorder.getMp3Path();
        recorder = null;
        voiceButton.setText("录音");
        // Under one second nothing is sent.
        if (seconds < 1) {
            ToastUtils.showToast("录音时间太短");
            return;
        }
        MessageBody body = new MessageBody(room.getRoom_id(), "voice");
        body.setContent("[语音]");
        // The length in seconds and the local file travel with the message; the list shows that
        // length.
        body.getChatMessage().setLength(seconds);
        body.getChatMessage().setLocalPath(path);
        send(body);
    }

    /** A card opens its user's home, a place the map, a voice message plays. */
    private void openMessage(ChatMessage message) {
        if ("card".equals(message.getType())) {
            openUser(message.getCard_uid());
        } else if ("position".equals(message.getType())) {
            Intent intent = new Intent(this, ActivityLocation.class);
            intent.putExtra("latitude", message.getLatitude());
            intent.putExtra("longitude", message.getLongitude());
            intent.putExtra("address", message.getLocation());
            startActivity(intent);
        } else if ("voice".equals(message.getType()) && message.getAttach_url() != null) {
            // One message plays at a time: the previous player is released before a new one is
            // made.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(message.getAttach_url());
                player.prepare();
                player.start();
            } catch (IOException e) {
                ToastUtils.showToast("语音播放失败");
            }
        }
    }

    private void openUser(int uid) {
        Intent intent = new Intent(this, HomieUserHomeActivity.class);
        Bundle bundle = new Bundle();
        // The user home screen reads the uid from the extras bundle.
        bundle.putInt("uid", uid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClickUserHead(View v) {
        // The tapped head's tag holds the user's uid as an Integer.
        openUser((Integer) v.getTag());
    }

    @Override
    public void addMember(ModelUser user) {
        // The tapped tile's user is not used: adding always opens user selection, and the chosen
        // users come back under REQUEST_MEMBERS.
        startActivityForResult(new Intent(this, ActivitySelectUser.class), REQUEST_MEMBERS);
    }

    @Override
    public void deleteMember(ModelUser user) {
        // The server's answer goes to roomHandler, which redraws the grid without the removed
        // member.
        TSChatManager.removeMember(room.getRoom_id(), user.getUid(), roomHandler);
    }

    /** The room as the server has it now: its members and title. */
    private final ChatCoreResponseHandler roomHandler = new ChatCoreResponseHandler() {
        @Override
        public void onStart(Object content) {
        }

        @Override
        public void onSuccess(Object content) {
            // Later sends and member changes use this copy's room id, members and shield state.
            room = (ChatRoom) content;
            // The server's title replaces any title the intent gave.
            customTitle.setTitle(room.getTitle());
            showMembers();
        }

        @Override
        public void onFailure(Object content) {
            ToastUtils.showToast(TSChatManager.message(content));
        }
    };

    /** The members, then the add tile (uid -1) and in a group the delete tile (uid -2). */
    private void showMembers() {
        // A copy, so the add and delete tiles never enter the room's own member list.
        List<ModelUser> users = new ArrayList<ModelUser>(room.getMembers());
        try {
            // If put throws JSONException, the remaining tiles are skipped and the members are
            // still shown.
            users.add(new ModelUser(new JSONObject().put("uid", -1)));
            if (room.isGroup()) {
                users.add(new ModelUser(new JSONObject().put("uid", -2)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatInfoUserAdapter memberAdapter = new ChatInfoUserAdapter(this, users, "show", room.isGroup() ? 1 : 0);
        memberAdapter.setOnChatItemClickListener(this);
        memberGrid.setAdapter(memberAdapter);
        // The box is hidden in groups; its tick shows the room's shield state without calling its
        // click listener.
        shieldBox.setVisibility(room.isGroup() ? View.GONE : View.VISIBLE);
        shieldBox.setChecked(room.isShield());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returned no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CARD) {
            // The chosen user goes out as a card message.
            send(new CardMessageBody(room.getRoom_id(), (ModelUser) data.getSerializableExtra("user")));
        } else if (requestCode == REQUEST_MEMBERS) {
            TSChatManager.addMembers(room.getRoom_id(), (List<ModelUser>) data.getSerializableExtra("users"), roomHandler);
        } else if (requestCode == REQUEST_LOCATION) {
            MessageBody body = new MessageBody(room.getRoom_id(), "position");
            body.setContent("[位置]");
            body.getChatMessage().setLatitude(data.getStringExtra("latitude"));
            body.getChatMessage().setLongitude(data.getStringExtra("longitude"));
            body.getChatMessage().setLocation(data.getStringExtra("address"));
            String path = data.getStringExtra("path");
            // The path is attached only when the picker returned one that names an existing
            // regular file.
            if (path != null && new File(path).isFile()) {
                body.getChatMessage().setLocalPath(path);
            }
            send(body);
        }
    }

    /** The messages: the user's own on the right. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The server's message ids, unique in the list because add drops duplicates.
            return messages.get(position).getMessage_id();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every line below sets each view's state again.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_chat_message, parent, false);
            }
            ChatMessage message = messages.get(position);
            // A message is mine when its sender is the logged-in user.
            boolean mine = message.getFrom_uid() == TSChatManager.getLoginUser().getUid();
            LinearLayout row = (LinearLayout) view;
            View face = view.findViewById(R.id.iv_message_face);
            // Removing and re-adding the face orders each row anew: index 0 puts it first for
            // others, index 1 after the first remaining child for mine, since a recycled row may
            // come in either order.
            row.removeView(face);
            row.addView(face, mine ? 1 : 0);
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((LinearLayout) view.findViewById(R.id.ll_message_body)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            Glide.with(ActivityChat.this).load(message.getFrom_face()).error(R.drawable.default_user)
                    .transform(new GlideCircleTransform(ActivityChat.this)).into((ImageView) face);
            ((TextView) view.findViewById(R.id.tv_message_name)).setText(message.getFrom_uname());
            TextView content = (TextView) view.findViewById(R.id.tv_message_content);
            content.setBackgroundResource(mine ? R.drawable.roundbackground_blue_chat_item : R.drawable.roundbackground_gray_chat_item);
            // A card row shows the name and, on a second line, the intro, empty when null; a voice
            // row shows the length with a seconds mark, e.g. [语音] 4".
            if ("card".equals(message.getType())) {
                content.setText("[名片] " + message.getCard_uname() + "\n" + (message.getCard_intro() == null ? "" : message.getCard_intro()));
            } else if ("position".equals(message.getType())) {
                content.setText("[位置] " + message.getLocation());
            } else if ("voice".equals(message.getType())) {
                content.setText("[语音] " + message.getLength() + "\"");
            } else {
                content.setText(message.getContent());
            }
            return view;
        }
    }
}
