/*
 * Lists chat rooms from TSChatManager.getRoomList and opens a tapped room in the screen a subclass
 * names. loadData stores the page and shows a dialog only when the list is empty, then
 * requestRoomList asks for 20 rooms. Its callback stops the pull indicators, and showRoomList
 * reads the stored page to decide whether to clear the rows first. Every request reads listType,
 * so setListType must come before the first load, which onResume triggers. The create button
 * starts ActivitySelectUser for one friend, and onActivityResult passes that friend to
 * TSChatManager.createSingleChat.
 */
package com.quareto.tschat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.tschat.R;
import com.quareto.tschat.adapter.ChatRoomAdapter;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.chat.ChatRoom;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.inter.ChatCoreResponseHandler;
import com.quareto.tschat.ui.ActivitySelectUser;
import com.quareto.tschat.widget.ToastDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * The user's chat rooms of one list type (setListType: 0 the chats with strangers, 1 the others),
 * newest first, 20 a page: pull to refresh, load more, shown again when the screen comes back. A
 * room opens in getChatActivityClass(); the create button picks a friend and opens the chat with
 * them.
 */
public abstract class FragmentChatList extends Fragment {
    /**
     * Ties the selector started by the create button to the branch in onActivityResult.
     */
    private static final int REQUEST_SELECT_USER = 1;

    protected View rootView;
    protected ChatRoomAdapter adapter;
    protected ListView listView;
    protected EmptyLayout emptyLayout;
    protected ToastDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    /**
     * Read by every request; it stays 1 unless setListType changes it.
     */
    private int listType = 1;
    /**
     * The page last asked for. showRoomList reads it when the answer comes, and load more asks for
     * one past it.
     */
    private int page;

    /**
     * The screen a tapped room opens; it gets the ChatRoom as "room" and its title as "title".
     */
    public abstract Class<? extends Activity> getChatActivityClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initView, because findView looks views up through it.
        rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page 0, so rooms changed elsewhere show up.
        loadData(0);
    }

    public void initView(View view) {
        // Created once, and shown only for a first load into an empty list.
        loadingDialog = new ToastDialog(getActivity(), "加载中...");
        listView = (ListView) findView(R.id.pull_refresh_list);
        emptyLayout = (EmptyLayout) findView(R.id.error_layout);
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        adapter = new ChatRoomAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChatRoom room = (ChatRoom) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), getChatActivityClass());
                intent.putExtra("room", room);
                intent.putExtra("title", room.getTitle());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadData(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Asks for the page after the last one asked: after page 0 and page 1, this asks
                // for 2.
                loadData(page + 1);
            }
        });
        findView(R.id.ib_create_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivitySelectUser.class);
                // 185 makes ActivitySelectUser return the first friend tapped and hide its confirm
                // button.
                intent.putExtra("select_type", 185);
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }
        });
    }

    /** Tapping the empty page asks again. */
    protected void initListener() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(0);
            }
        });
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /** Loads the page (0 the first; it replaces the rows). */
    public void loadData(int page) {
        this.page = page;
        // The blocking dialog appears only when nothing is on screen; a refresh of a filled list
        // relies on the pull indicator.
        if (page == 0 && adapter.getCount() == 0) {
            loadingDialog.show();
        }
        requestRoomList(page);
    }

    protected void requestRoomList(int page) {
        // Both outcomes below dismiss the dialog and stop the indicators, so neither a pull nor
        // load more keeps spinning.
        TSChatManager.getRoomList(listType, page, 20, 0, new ChatCoreResponseHandler() {
            @Override
            public void onStart(Object content) {
            }

            @Override
            public void onSuccess(Object content) {
                loadingDialog.dismiss();
                onLoadComplete();
                showRoomList((List) content);
                // Checked after the rows change: an empty adapter shows the no-data page, and any
                // rows hide it.
                emptyLayout.setErrorType(adapter.getCount() == 0 ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
            }

            @Override
            public void onFailure(Object content) {
                loadingDialog.dismiss();
                onLoadComplete();
                // The page shows the message TSChatManager.message takes from the failure content.
                emptyLayout.setNoDataContent(TSChatManager.message(content));
                emptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        });
    }

    /** The request is over: the pull indicators stop. */
    protected void onLoadComplete() {
        // Both indicators stop because one callback ends either kind of request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    /** Shows the rooms of the page that came: a first page replaces the rows, a later one adds to them. */
    @SuppressWarnings("unchecked")
    protected void showRoomList(List rooms) {
        if (page == 0) {
            adapter.getList().clear();
        }
        // Rooms are added in the order the answer lists them.
        adapter.getList().addAll(rooms);
        adapter.notifyDataSetChanged();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick counts; a back press returns without RESULT_OK and changes
        // nothing.
        if (requestCode == REQUEST_SELECT_USER && resultCode == Activity.RESULT_OK) {
            // In single mode the selector put the chosen friend under "user".
            ModelUser user = (ModelUser) data.getSerializableExtra("user");
            TSChatManager.createSingleChat(user.getUid(), user.getUserName(), user.getUserface(), user.getRemark());
        }
    }
}
