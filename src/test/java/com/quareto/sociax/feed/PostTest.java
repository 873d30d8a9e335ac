/*
 * Robolectric tests that drive the app's posting screens against the test server: composing posts
 * with pictures, with a task, and as a draft kept after a refused send; a post's detail with a
 * like and a comment; topics leading to their posts; the picture pager and a banner page; and a
 * forum comment sent with no reachable host. Tests that check change events register this instance
 * on EventBus, so onPosted adds each posted ModelWeibo to the shared list as "id/what_type". They
 * unregister before returning. Static ApiCallbacks fields (oauthToken, host) are swapped for one
 * step and then put back, because later calls and later tests read the same fields. Results are
 * checked both on screen and on the server through Api.
 */
package com.quareto.sociax.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.draft.ActivityMyDraft;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.topic.ActivityTopicList;
import com.quareto.sociax.t4.android.weiba.ActivityCommentInput;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.weibo.ActivityCreateBase;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.model.ModelPhoto;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.quareto.sociax.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing, a post's detail, topics, the picture viewer and a banner's web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {
    /** The changes posted on EventBus: "feed id/what_type". */
    private final List<String> posted = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * EventBus calls this for every ModelWeibo posted while the instance is registered. The list
     * is a CopyOnWriteArrayList, so a test can read it while events are still being appended.
     */
    @Subscribe
    public void onPosted(ModelWeibo weibo) {
        posted.add(weibo.getWeiboId() + "/" + weibo.getWhat_type());
    }

    /**
     * Gives tests a real image file. It draws a blank 40x30 ARGB_8888 bitmap and writes it as PNG
     * into the app's cache path under the given name. The file can then be attached to a post or
     * shown in the viewer.
     */
    private static File picture(String name) throws Exception {
        File file = new File(Quareto.getCachePath(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the file is returned, so every byte is on disk before the
        // app reads it.
        out.close();
        return file;
    }

    /**
     * Takes the composer through its full lifecycle with the given intent, types the text and
     * fires the title bar's right-hand listener, which sends. The activity is returned so callers
     * can check that it finished.
     */
    private static ActivityCreateBase compose(Intent intent, String text) {
        ActivityCreateBase composer = Robolectric.buildActivity(ActivityCreateBase.class, intent).setup().get();
        ((EditText) composer.findViewById(R.id.et_create_content)).setText(text);
        composer.getRightClickListener().onClick(null);
        return composer;
    }

    private static JSONObject newest() throws Exception {
        // Asks the server for its fresh list with type 1, count 1 and page 1 and returns the first
        // entry of "data", which is the newest post. If "data" is empty, org.json's
        // getJSONObject(0) throws a JSONException.
        return Api.ok(Api.get("Weibo", "getFreshList", "type", 1, "count", 1, "page", 1)).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void publishPicturesATaskPostAndADraft() throws Exception {
        newUser("发布者");
        EventBus.getDefault().register(this);
        // SelectedImages.selectedPaths is static state the composer reads when it starts. Two
        // files go in, so the sent post must carry two attachments, as checked below.
        SelectedImages.selectedPaths.add(picture("a.png").getPath());
        SelectedImages.selectedPaths.add(picture("b.png").getPath());
        Intent pictures = new Intent(Quareto.getInstance(), ActivityCreateBase.class).putExtra("type", 26);
        ActivityCreateBase composer = compose(pictures, "两张照片 #摄影#");
        // isFinishing being true shows that the composer closed itself after a successful send.
        assertTrue(composer.isFinishing());
        expectToast("发布成功");
        JSONObject post = newest();
        assertEquals("两张照片 #摄影#", post.getString("content"));
        assertEquals(2, post.getJSONArray("attach_info").length());
        // This publish is marked by the exact event "0/1237", so the wait is for that string
        // rather than for any event.
        until(() -> posted.contains("0/1237"));

        // The task extras (id 7 and its description) must appear in tv_create_task, and the task
        // id must reach the server as task_id 7.
        Intent task = new Intent(Quareto.getInstance(), ActivityCreateBase.class)
                .putExtra(ActivityCreateBase.EXTRA_TASK_ID, 7).putExtra(ActivityCreateBase.EXTRA_TASK_DESC, "发布一条学习笔记");
        ActivityCreateBase taskComposer = Robolectric.buildActivity(ActivityCreateBase.class, task).setup().get();
        assertEquals("发布一条学习笔记", text(taskComposer.getWindow().getDecorView(), R.id.tv_create_task));
        ((EditText) taskComposer.findViewById(R.id.et_create_content)).setText("笔记一则");
        taskComposer.getRightClickListener().onClick(null);
        // Sending is asynchronous, so newest() may still return the picture post; the wait is for
        // the new content to become the newest.
        until(() -> newest().getString("content").equals("笔记一则"));
        assertEquals(7, newest().getInt("task_id"));

        // Refused by the server: kept as a draft, which opens again in the composer.
        String token = ApiCallbacks.oauthToken;
        // An "expired" token makes the server refuse the send. The composer then keeps the text as
        // a draft and says so in a toast.
        ApiCallbacks.oauthToken = "expired";
        compose(new Intent(Quareto.getInstance(), ActivityCreateBase.class).putExtra("type", 23), "没发出去的话");
        expectToast("请先登录，已存入草稿箱");
        // The real token goes back before the draft is reopened, so that the second send is
        // accepted.
        ApiCallbacks.oauthToken = token;
        // The drafts screen lists the saved text in its first row. Clicking that row starts
        // ActivityCreateBase, and the started intent is handed to compose, which replaces the text
        // and sends.
        ActivityMyDraft drafts = Robolectric.buildActivity(ActivityMyDraft.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.rv_weibo_list);
        assertEquals("没发出去的话", text(row(list, 0), android.R.id.text1));
        row(list, 0).performClick();
        Intent again = started(drafts, ActivityCreateBase.class);
        ActivityCreateBase reopened = compose(again, "终于发出去的话");
        until(() -> newest().getString("content").equals("终于发出去的话"));
        assertTrue(reopened.isFinishing());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aPostsDetailWithLikesAndComments() throws Exception {
        newUser("看详情的人");
        EventBus.getDefault().register(this);
        // Opens the detail of post 1. Its comments and the post itself are shown in two separate
        // RecyclerViews.
        Intent intent = new Intent(Quareto.getInstance(), ActivityWeiboDetail.class).putExtra("weibo_id", 1);
        final ActivityWeiboDetail detail = Robolectric.buildActivity(ActivityWeiboDetail.class, intent).setup().get();
        final RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_weibo_detail_comments);
        // Comments load asynchronously, so the test waits for at least one before reading the last
        // row.
        until(() -> comments.getAdapter().getItemCount() >= 1);
        assertTrue(text(row(comments, comments.getAdapter().getItemCount() - 1), R.id.tv_homie_comment).contains("我去！几点？"));
        RecyclerView post = (RecyclerView) detail.findViewById(R.id.rv_weibo_detail_post);
        assertTrue(text(row(post, 0), R.id.tv_homie_weibo_content).contains("篮球"));

        // The like must reach the server (is_digg 1 on post 1) and then show the user's name in
        // tv_liked_names; the two steps are awaited one after the other.
        click(row(post, 0), R.id.iv_homie_weibo_like);
        until(() -> post(1).getInt("is_digg") == 1);
        until(() -> text(row(post, 0), R.id.tv_liked_names).contains("看详情的人"));
        ((EditText) detail.findViewById(R.id.et_weibo_comment)).setText("详情页的评论");
        Thread.sleep(850);
        detail.findViewById(R.id.btn_send_comment).performClick();
        // The counter must read "评论 " followed by the server's comment_count, so it follows the
        // server instead of a fixed number.
        until(() -> text(detail.getWindow().getDecorView(), R.id.tv_weibo_detail_comment_count).equals("评论 " + post(1).getInt("comment_count")));
        // The new comment is expected first in the server's comment_info.
        assertTrue(post(1).getJSONArray("comment_info").getJSONObject(0).getString("content").equals("详情页的评论"));
        // Both the like and the comment posted a change for post 1, carrying what_type 1235 and
        // 1236.
        assertTrue(posted.contains("1/1235"));
        assertTrue(posted.contains("1/1236"));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void topicsAndTheirPosts() throws Exception {
        // Logs in as user 3. The topic list must show at least three topics, and the first is
        // displayed with its surrounding "#" marks.
        logIn(3);
        ActivityTopicList topics = Robolectric.buildActivity(ActivityTopicList.class).setup().get();
        final RecyclerView list = (RecyclerView) topics.findViewById(R.id.rv_weibo_list);
        until(() -> list.getAdapter().getItemCount() >= 3);
        assertEquals("#校园风景#", text(row(list, 0), R.id.tv_home_popular_topic));
        row(list, 0).performClick();
        // The intent the list started is reused to build the topic's post screen, so that screen
        // gets exactly what the list passed it.
        Intent intent = started(topics, ActivityTopicWeibo.class);
        ActivityTopicWeibo posts = Robolectric.buildActivity(ActivityTopicWeibo.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) posts.findViewById(R.id.rv_weibo_list);
        // The topic has exactly two posts. Clicking the first one starts the detail screen with
        // the ModelWeibo as the serializable extra "weibo", whose id is 3.
        until(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(text(row(rows, 0), R.id.tv_homie_weibo_content).contains("樱花开了"));
        row(rows, 0).performClick();
        assertEquals(3, ((ModelWeibo) started(posts, ActivityWeiboDetail.class).getSerializableExtra("weibo")).getWeiboId());
    }

    @Test
    public void picturesInTheViewerAndABannersPage() throws Exception {
        logIn(1);
        ArrayList<ModelPhoto> photos = new ArrayList<>();
        // Three cache PNGs become ModelPhoto entries with ids 0 to 2, each using its file path as
        // the url.
        for (int i = 0; i < 3; i++) {
            ModelPhoto photo = new ModelPhoto();
            photo.setId(i);
            photo.setUrl(picture("p" + i + ".png").getPath());
            photos.add(photo);
        }
        // An "index" of 1 makes the pager open on the second photo.
        Intent intent = new Intent(Quareto.getInstance(), ActivityViewPager.class).putExtra("index", 1).putParcelableArrayListExtra("photolist", photos);
        ActivityViewPager viewer = Robolectric.buildActivity(ActivityViewPager.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_photos);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The position label is one-based over the count: moving to item 2 of 3 must show "3/3".
        assertTrue(find(viewer.getWindow().getDecorView(), "3/3") != null);

        // NetActivity is expected to load the "url" extra unchanged into wv_net; here that is the
        // test server's banner page for id 1.
        String url = TestHost.server().url() + "/index.php?app=api&mod=Homie&act=bannerPage&id=1";
        NetActivity page = Robolectric.buildActivity(NetActivity.class, new Intent(Quareto.getInstance(), NetActivity.class).putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_net)).getLastLoadedUrl());
    }

    @Test
    public void aForumCommentWithoutTheNetworkSaysSo() throws Exception {
        logIn(1);
        // A comment of type "post_comment" on id 1, typed into the input box and sent with the
        // title bar's right-hand view.
        Intent intent = new Intent().putExtra("type", "post_comment").putExtra("id", 1);
        ActivityCommentInput box = Robolectric.buildActivity(ActivityCommentInput.class, intent).setup().get();
        ((EditText) box.findViewById(R.id.et_send_content)).setText("同去");
        String host = ApiCallbacks.host;
        // The host is set to a name under ".invalid", a reserved domain that never resolves, so
        // the send fails with the network-error toast. The real host is put back straight
        // afterwards.
        ApiCallbacks.host = "http://nohost.invalid";
        box.getRightTitleView().performClick();
        expectToast("网络不给力，请检查网络设置");
        ApiCallbacks.host = host;
        // loadingDialog is read by reflection. It must be dismissed after the failure, and the box
        // must stay open so the typed text is not lost.
        assertFalse(((android.app.Dialog) field(box, "loadingDialog")).isShowing());
        assertFalse(box.isFinishing());
    }
}
