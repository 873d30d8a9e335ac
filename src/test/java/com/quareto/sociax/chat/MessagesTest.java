/*
 * Checks the interaction message list and the comment reply box against the server replacement.
 * Another user acts through direct API calls, the list is reloaded through its fragment, and each
 * message row is tapped to see which screen it starts and with what extras. The reply tests send
 * through ActivityCommentInput and then read back by API what the server stored or what the other
 * user now sees.
 */
package com.quareto.sociax.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.weiba.ActivityCommentInput;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.homie.news.HomieInteractionNewsAdapter;
import com.quareto.sociax.t4.homie.news.InteractionActivity;
import com.quareto.sociax.t4.homie.news.InteractionFragment;
import com.quareto.sociax.t4.homie.news.InteractionFragment_ViewBinding;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.InteractMessageBean;
import com.quareto.sociax.t4.model.ModelComment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interaction messages and the reply box (issue 10, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /** ButterKnife finds the fragment's view binding by name: naming it compiles it with the test. */
    private static final Class<?> BINDING = InteractionFragment_ViewBinding.class;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        BaseApplication.setCurrentActivity(null);
    }

    /**
     * Index of the first message of the given type; throws an AssertionError if none has it, so a
     * missing message fails the test rather than giving an index of -1.
     */
    private static int find(List<InteractMessageBean> messages, int type) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getType() == type) return i;
        }
        throw new AssertionError("no message of type " + type);
    }

    @Test
    public void interactionMessagesOpenByType() throws Exception {
        int me = Steps.newUser("小明"), fan = Steps.newUser("小红");
        Steps.logIn(me);
        InteractionActivity screen = Robolectric.buildActivity(InteractionActivity.class).setup().get();
        // A new user has no messages, so the empty notice shows before anything happens.
        TestHost.until(() -> screen.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        // what the other user does: comments on my post, likes it, replies to me under an event, follows me
        int post = Steps.as(me, "Weibo", "upload", "content", "今天的晚霞").getJSONObject("data").getInt("feed_id");
        Steps.as(fan, "Weibo", "comment", "feed_id", post, "content", "真好看");
        Steps.as(fan, "Weibo", "digg", "feed_id", post);
        Steps.as(fan, "Event", "addComment", "eid", 1, "content", "一起去吧", "to_uid", me);
        Steps.as(fan, "User", "follow", "uid", me);
        InteractionFragment fragment = (InteractionFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // The list is reloaded by calling the fragment's refresh directly, as a pull would.
        fragment.onRefresh(null);
        final RecyclerView list = screen.findViewById(R.id.pull_refresh_list);
        // The adapter's list is kept and read again in the wait, so the adapter must fill this
        // same list object rather than swap in a new one.
        final List<InteractMessageBean> messages = ((HomieInteractionNewsAdapter) list.getAdapter()).getDatas();
        TestHost.until(() -> messages.size() == 4);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_content).getVisibility());
        // Newest first: the follow, done last, is at the top and has type 5.
        assertEquals(5, messages.get(0).getType());
        // the comment: the reply box for it; its preview: the post
        Steps.row(list, find(messages, 1)).performClick();
        // Rows are found by type, since only the follow's place is fixed; tapping a comment's row
        // opens the reply box for that comment.
        Intent reply = Steps.started(screen, ActivityCommentInput.class);
        assertEquals("post_weibo", reply.getStringExtra("type"));
        assertEquals("小红", ((ModelComment) reply.getSerializableExtra("comment")).getUname());
        // A comment's preview area opens the post by its feed_id instead of the reply box.
        Steps.row(list, find(messages, 1)).findViewById(R.id.rl_image).performClick();
        assertEquals(post, Steps.started(screen, ActivityWeiboDetail.class).getIntExtra("weibo_id", 0));
        // the like: the post
        Steps.row(list, find(messages, 3)).performClick();
        assertEquals(post, Steps.started(screen, ActivityWeiboDetail.class).getIntExtra("weibo_id", 0));
        // the reply under the event: the reply box for the event; its preview: the event
        Steps.row(list, find(messages, 2)).performClick();
        assertEquals("post_event", Steps.started(screen, ActivityCommentInput.class).getStringExtra("type"));
        Steps.row(list, find(messages, 2)).findViewById(R.id.rl_image).performClick();
        // Event 1 is the one the reply was made under.
        assertEquals(1, Steps.started(screen, EventDetailActivity.class).getIntExtra("eid", 0));
        // the follow: the follower's home
        Steps.row(list, find(messages, 5)).performClick();
        assertEquals(fan, Steps.started(screen, HomieUserHomeActivity.class).getIntExtra("uid", 0));
        // nothing older
        fragment.onLoadmore(null);
        // With all four already loaded, loading more finds nothing and says so in a toast.
        Steps.expectToast("暂无更多");
    }

    @Test
    public void replyToACommentReachesItsAuthor() throws Exception {
        int me = Steps.newUser("大明"), fan = Steps.newUser("大红");
        int post = Steps.as(me, "Weibo", "upload", "content", "周末去爬山").getJSONObject("data").getInt("feed_id");
        Steps.as(fan, "Weibo", "comment", "feed_id", post, "content", "带上我");
        // The author's newest interaction is the comment, and its source carries the comment id
        // the reply needs.
        JSONObject source = Steps.as(me, "Message", "getInteraction").getJSONArray("data").getJSONObject(0).getJSONObject("source");
        // Built by hand with only the fields the box reads here: ids, the author's uid as a
        // string, and the name.
        ModelComment comment = new ModelComment();
        comment.setComment_id(source.getInt("comment_id"));
        comment.setFeed_id(post);
        comment.setUid(String.valueOf(fan));
        comment.setUname("大红");
        // Logging in comes after the direct API calls, which name their user themselves.
        Steps.logIn(me);
        Intent intent = new Intent().putExtra("type", "post_weibo").putExtra("comment", comment).putExtra("id", comment.getComment_id());
        ActivityCommentInput box = Robolectric.buildActivity(ActivityCommentInput.class, intent).setup().get();
        assertEquals("回复大红：", ((EditText) box.findViewById(R.id.et_send_content)).getHint().toString());
        ((EditText) box.findViewById(R.id.et_send_content)).setText("   ");
        Steps.click(box.getRightTitleView());
        // Text of only spaces is refused with a toast.
        Steps.expectToast("内容不能为空");
        ((EditText) box.findViewById(R.id.et_send_content)).setText("好，八点出发");
        Steps.click(box.getRightTitleView());
        Steps.expectToast("评论成功");
        // On success the box finishes itself.
        assertTrue(box.isFinishing());
        JSONObject theirs = Steps.as(fan, "Message", "getInteraction").getJSONArray("data").getJSONObject(0);
        assertEquals(2, theirs.getInt("type"));
        // The reply reaches the comment's author as a type 2 interaction whose text is prefixed
        // with "@" and the author's name.
        assertEquals("回复@大红：好，八点出发", theirs.getJSONObject("source").getString("content"));
    }

    @Test
    public void forumComment() throws Exception {
        // Seed user 1 comments on seed post 1 of the forum.
        Steps.logIn(1);
        Intent intent = new Intent().putExtra("type", "post_comment").putExtra("id", 1);
        ActivityCommentInput box = Robolectric.buildActivity(ActivityCommentInput.class, intent).setup().get();
        ((EditText) box.findViewById(R.id.et_send_content)).setText("同去");
        Steps.click(box.getRightTitleView());
        Steps.expectToast("评论成功");
        // A forum comment also sets RESULT_OK on the box.
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        // The comment is read back from the post detail's comment_info.
        assertTrue(Steps.as(1, "Weiba", "getPostDetail", "post_id", 1).getJSONObject("data").getJSONArray("comment_info").toString().contains("同去"));
    }
}
