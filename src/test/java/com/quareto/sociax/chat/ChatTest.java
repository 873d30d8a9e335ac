/*
 * Drives the chat screens end to end against the server replacement: users are created and act
 * through direct API calls, then screens are built with Robolectric and watched until the server's
 * answers show. Each test makes its own users, and waits on list counts and row text rather than
 * fixed delays. One test points the API at an unreachable host and calls TestHost.server() at its
 * end to point it back before the next test runs.
 */
package com.quareto.sociax.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.t4.android.chat.ActivityChat;
import com.quareto.sociax.t4.android.map.ActivityGetMyLocation;
import com.quareto.sociax.t4.homie.chat.StrangerChatListActivity;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.chat.ChatRoom;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.map.ActivityLocation;
import com.quareto.tschat.ui.ActivitySelectUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stranger chats, a chat and picking friends (issue 10, jobs 3 to 5). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        // Clears the current activity so a screen left over from an earlier test is not taken as
        // the one in front.
        BaseApplication.setCurrentActivity(null);
    }

    @Test
    public void strangerChatsOpenTheirRoom() throws Exception {
        int me = Steps.newUser("新来的"), friend = Steps.newUser("老朋友"), stranger = Steps.newUser("路人");
        Steps.logIn(me);
        StrangerChatListActivity none = Robolectric.buildActivity(StrangerChatListActivity.class).setup().get();
        // Before any message, the list shows the empty layout with its text.
        TestHost.until(() -> Steps.texts(none.findViewById(R.id.error_layout)).contains("暂无陌生人消息"));

        // Following friend takes him out of the strangers; then both friend and stranger open a
        // single room with me and send the same text.
        Steps.as(me, "User", "follow", "uid", friend);
        for (int from : new int[]{friend, stranger}) {
            int room = Steps.as(from, "Chat", "createSingle", "uid", me).getJSONObject("data").getInt("room_id");
            Steps.as(from, "Chat", "send", "room_id", room, "type", "text", "content", "你好");
        }
        StrangerChatListActivity screen = Robolectric.buildActivity(StrangerChatListActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.pull_refresh_list);
        TestHost.until(() -> list.getAdapter().getCount() == 1);
        // The button to create a chat is hidden on the strangers' list.
        assertEquals(View.GONE, screen.findViewById(R.id.ib_create_chat).getVisibility());
        assertEquals("你好", ((ChatRoom) list.getAdapter().getItem(0)).getLast_message().getContent());
        shadowOf(list).performItemClick(0);
        // Tapping the row opens the chat with the room as a serializable extra, titled with the
        // stranger's name.
        Intent chat = Steps.started(screen, ActivityChat.class);
        assertEquals("路人", ((ChatRoom) chat.getSerializableExtra("room")).getTitle());
    }

    @Test
    public void singleChatCarriesTextCardPlaceAndMembers() throws Exception {
        int me = Steps.newUser("甲"), other = Steps.newUser("乙"), third = Steps.newUser("丙");
        Steps.logIn(me);
        TSChatManager.createSingleChat(other, "乙", "", "");
        // createSingleChat starts the chat from the application once the server answers; peek
        // waits without taking the intent, which started then takes.
        TestHost.until(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = Steps.started(null, ActivityChat.class);
        ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, intent).setup();
        ActivityChat chat = controller.get();
        final ListView list = chat.findViewById(R.id.lv_chat_messages);
        // The room id comes from the passed room, so the other user can send into the same room by
        // API.
        int room = ((ChatRoom) intent.getSerializableExtra("room")).getRoom_id();

        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("晚上一起吃饭？");
        Steps.click(chat.findViewById(R.id.tv_chat_send));
        // The sent message shows as row 0 once the server has accepted it.
        TestHost.until(() -> list.getCount() == 1 && Steps.row(list, 0).contains("晚上一起吃饭？"));
        assertEquals(1, Steps.as(other, "Chat", "send", "room_id", room, "type", "text", "content", "好啊").getInt("status"));
        // Nothing is done on the screen here: the other user's message must turn up in the open
        // chat by itself.
        Steps.poll(() -> list.getCount() == 2 && Steps.row(list, 1).contains("好啊"));

        Steps.click(chat.findViewById(R.id.tv_chat_card));
        Intent pick = Steps.started(chat, ActivitySelectUser.class);
        // The card pick opens the user screen with select_type 185, the mode in which it returns
        // one user under "user".
        assertEquals(185, pick.getIntExtra("select_type", 0));
        ModelUser card = new ModelUser(new JSONObject().put("uid", third).put("uname", "丙"));
        // Handing back a result the way ActivitySelectUser does adds a card message labelled with
        // that user's name.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("user", card));
        TestHost.until(() -> list.getCount() == 3 && Steps.row(list, 2).contains("[名片] 丙"));

        Steps.click(chat.findViewById(R.id.tv_chat_location));
        Intent where = Steps.started(chat, ActivityGetMyLocation.class);
        assertTrue(where.getBooleanExtra("from_chat", false));
        // The place comes back as an address with latitude and longitude as strings; the message
        // row shows the address.
        shadowOf(chat).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("address", "北京市海淀区颐和园路5号")
                .putExtra("latitude", "39.99").putExtra("longitude", "116.31"));
        TestHost.until(() -> list.getCount() == 4 && Steps.row(list, 3).contains("[位置] 北京市海淀区颐和园路5号"));
        // Tapping the location row opens the map screen, which shows the same address.
        shadowOf(list).performItemClick(3);
        Intent map = Steps.started(chat, ActivityLocation.class);
        ActivityLocation place = Robolectric.buildActivity(ActivityLocation.class, map).setup().get();
        assertTrue(Steps.texts(place.getWindow().getDecorView()).contains("北京市海淀区颐和园路5号"));

        // members: add one (the chat becomes a group), then delete them again
        Steps.click(chat.getRightTitleView());
        final GridView members = chat.findViewById(R.id.gv_chat_members);
        // Two members plus the add tile make 3 cells.
        TestHost.until(() -> members.getCount() == 3);
        // The add tile drawn in any member's recycled row (mine has its avatar off) can be tapped.
        for (int i = 0; i < 2; i++) {
            // Each member's row is passed back as the recycled view for cell 2: the add tile drawn
            // into it must have its header enabled even when the row was my own.
            View row = members.getAdapter().getView(i, null, members);
            assertTrue(members.getAdapter().getView(2, row, members).findViewById(R.id.img_header).isEnabled());
        }
        members.getAdapter().getView(2, null, members).findViewById(R.id.img_header).performClick();
        Intent add = Steps.started(chat, ActivitySelectUser.class);
        ArrayList<ModelUser> more = new ArrayList<>();
        more.add(card);
        shadowOf(chat).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("users", more));
        // After one user is added the grid holds 5 cells; tapping cell 4 and then cell 2 takes one
        // out, leaving 4.
        TestHost.until(() -> members.getCount() == 5);
        members.getAdapter().getView(4, null, members).findViewById(R.id.img_header).performClick();
        members.getAdapter().getView(2, null, members).findViewById(R.id.img_header).performClick();
        TestHost.until(() -> members.getCount() == 4);

        // shield: the other user can no longer write to me
        Steps.click(chat.getRightTitleView());
        // The group screen is torn down and the single room opened afresh, so shielding runs on a
        // one-to-one room.
        controller.pause().destroy();
        TSChatManager.createSingleChat(other, "乙", "", "");
        TestHost.until(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityChat single = Robolectric.buildActivity(ActivityChat.class, Steps.started(null, ActivityChat.class)).setup().get();
        final GridView shown = single.findViewById(R.id.gv_chat_members);
        // The adapter from before the panel opens is kept, so the wait below sees when the
        // server's room replaces it.
        final Object before = shown.getAdapter();
        Steps.click(single.getRightTitleView());
        // The panel shows once the room as the server has it now has come.
        TestHost.until(() -> shown.getAdapter() != before);
        Steps.click(single.findViewById(R.id.cb_chat_shield));
        Steps.expectToast("屏蔽成功");
        // While the user is shielded, the server answers the other user's permission check with
        // status 0.
        assertEquals(0, Steps.as(other, "Chat", "checkPermission", "uid", me).getInt("status"));
        Steps.click(single.findViewById(R.id.cb_chat_shield));
        Steps.expectToast("已取消屏蔽");
        // With no network the box turns back: the user is not shielded.
        final CheckBox shield = single.findViewById(R.id.cb_chat_shield);
        // A .invalid host never resolves, so the request fails without reaching the server.
        ApiCallbacks.host = "http://nosuchhost.invalid";
        Steps.click(shield);
        // On failure the box is set back to unchecked, matching what the server holds.
        TestHost.until(() -> !shield.isChecked());
        // Points the API back at the server replacement for the tests that follow.
        TestHost.server();
    }

    @Test
    public void selectFriendsGroupedSearchedAndChosen() throws Exception {
        int me = Steps.newUser("丁"), chen = Steps.newUser("陈一"), zhou = Steps.newUser("周二");
        Steps.as(me, "User", "follow", "uid", zhou);
        // Followed in the order zhou, then chen; the list is still sorted by initial letter.
        Steps.as(me, "User", "follow", "uid", chen);
        Steps.logIn(me);
        ActivitySelectUser screen = Robolectric.buildActivity(ActivitySelectUser.class).setup().get();
        final ListView list = screen.findViewById(R.id.pull_refresh_list);
        TestHost.until(() -> list.getCount() == 2);
        // Each row begins with its group letter on a line of its own, C before Z.
        assertTrue(Steps.row(list, 0).startsWith("C\n"));
        assertTrue(Steps.row(list, 0).contains("陈一"));
        assertTrue(Steps.row(list, 1).startsWith("Z\n"));
        EditText search = screen.findViewById(R.id.edt_search);
        search.setText("周");
        // The search runs when the editor's search action fires.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.until(() -> list.getCount() == 1 && Steps.row(list, 0).contains("周二"));
        // A pull to refresh brings the whole list again, each friend once.
        ((SmartRefreshLayout) screen.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        // A refresh brings back both friends even with the search text still in the box.
        TestHost.until(() -> list.getCount() == 2);
        assertTrue(Steps.row(list, 0).contains("陈一") && Steps.row(list, 1).contains("周二"));
        search.setText("");
        Steps.idle();
        // Clearing the search text leaves the list as it is, two rows.
        assertEquals(2, list.getCount());
        // Confirm stays disabled until a friend is ticked.
        assertFalse(screen.findViewById(R.id.tv_select_confirm).isEnabled());
        // The row's view is built through the adapter and its click area tapped; row 1 is zhou.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_select_chat_user).performClick();
        Steps.idle();
        assertTrue(screen.findViewById(R.id.tv_select_confirm).isEnabled());
        Steps.click(screen.findViewById(R.id.tv_select_confirm));
        // The chosen friends come back as a serializable list under "users".
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("users");
        assertEquals(zhou, ((ModelUser) chosen.get(0)).getUid());

        ActivitySelectUser single = Robolectric.buildActivity(ActivitySelectUser.class,
                new Intent().putExtra("select_type", 185)).setup().get();
        final ListView one = single.findViewById(R.id.pull_refresh_list);
        TestHost.until(() -> one.getCount() == 2);
        // In single mode one tap returns that user under "user" and finishes the screen, with no
        // confirm step.
        one.getAdapter().getView(0, null, one).findViewById(R.id.rl_select_chat_user).performClick();
        assertEquals(chen, ((ModelUser) shadowOf(single).getResultIntent().getSerializableExtra("user")).getUid());
        assertTrue(single.isFinishing());
    }
}
