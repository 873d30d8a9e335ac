/*
 * Chat room list for stranger conversations, built on FragmentChatList. initView sets list type 0,
 * hides the create-chat button and styles the dividers. requestRoomList fetches a page of rooms
 * through TSChatManager, and its callbacks dismiss the loading dialog, hand the rooms to the base
 * list and choose between the no-data and hidden empty layout. The firstLoad flag links the two:
 * before the first successful load it clears old rows, and only then can an empty result show the
 * no-data view.
 */
package com.quareto.sociax.t4.homie.chat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.chat.ActivityChat;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.fragment.FragmentChatList;
import com.quareto.tschat.inter.ChatCoreResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StrangerChatListFragment extends FragmentChatList{

    private AppCompatImageView createChatButton;
    /**
     * Stays true until the first successful response. While it is true, requestRoomList clears
     * existing rows first, and an empty result shows the no-data layout. A failure leaves it
     * unchanged.
     */
    private boolean firstLoad = true;

    @Override
    public void initView(View view) {
        super.initView(view);
        // Set on both the fragment and its adapter so the two use the same list type.
        setListType(0);
        adapter.setListType(0);
        // 隐藏发起聊天按钮
         createChatButton = (AppCompatImageView) this.findView(R.id.ib_create_chat);
        createChatButton.setVisibility(View.GONE);

        listView.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.homie_line_color)));
        // setDividerHeight takes pixels, so the divider is 2 px at every screen density.
        listView.setDividerHeight(2);
    }

    @Override
    public Class<? extends Activity> getChatActivityClass() {
        return ActivityChat.class;
    }

    @Override
    protected void initListener() {
        // super.initListener() is not called, so this method installs only this listener. Tapping
        // the empty layout reloads from page 0 through loadData(0).
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(0);
            }
        });
    }

    @Override
    protected void requestRoomList(int page) {

        // On the first request only, stale rows are cleared and the list is redrawn at once. The
        // size check skips the redraw when the list is already empty.
        if(firstLoad) {
            if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
                // 清空立即刷新
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }
        }

        TSChatManager.getRoomList(0, page, 20,0, new ChatCoreResponseHandler() {

            @Override
            public void onStart(
                    Object content) {
                Log.v("FragmentChatList", "GET ROOM LIST--->onStart:"
                        + content.toString());
            }

            @Override
            public void onSuccess(
                    Object content) {
                Log.v("FragmentChatList", "GET ROOM LSIT--->onSuccess!");
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The success payload must be a List of rooms, or this cast throws.
                List roomList = (List) content;
                onLoadComplete();
                showRoomList(roomList);

                // Only an empty first load shows the no-data view. For example, a first load with
                // 0 rooms gives NODATA, while a later page with 0 rooms gives HIDE_LAYOUT. Either
                // branch ends firstLoad.
                if(roomList.size() == 0 && firstLoad) {
                    emptyLayout.setNoDataContent("暂无陌生人消息");
                    emptyLayout.setErrorType(EmptyLayout.NODATA);
                    emptyLayout.setErrorImag(R.mipmap.pic_nocontent);
                    firstLoad = false;
                } else {
                    emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    firstLoad = false;
                }
            }

            @Override
            public void onFailure(
                    Object content) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The failure body is parsed as JSON. Only status 1080 switches to the no-data
                // view. Any other status, a missing status or text that cannot be parsed leaves
                // the empty layout as it was, and the parse error is only printed.
                if (content != null) {
                    String result = content.toString();
                    try {
                        JSONObject jsonInfo = new JSONObject(result);
                        if(jsonInfo.has("status")){
                            if(jsonInfo.getInt("status") == 1080) {
                                emptyLayout.setNoDataContent("暂无陌生人消息");
                                emptyLayout.setErrorType(EmptyLayout.NODATA);
                                emptyLayout.setErrorImag(R.mipmap.pic_nocontent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(
                            "FragmentChatList",
                            "GET ROOM LIST--->onFailure"
                    );
                }
                // This runs whether or not content is null, so loading ends after any failure.
                onLoadComplete();
            }
        });
    }
}
