/*
 * Walks the event screens end to end against the stub server, with map location and map search
 * replaced by shadows. The create test taps publish after filling each field in turn, so each
 * toast shows which check comes next. Results from child screens such as the image selector, place
 * picker, fee and detail screens are handed back with receiveResult. Edit tests load a stored
 * event into the edit screen and then check the server's detail. Place tests read the picker's
 * adapter by reflection and steer the shadows through system properties, which they clear.
 */
package com.quareto.sociax.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.PoiAdapter;
import com.quareto.sociax.t4.android.event.EventCastActivity;
import com.quareto.sociax.t4.android.event.EventCreateActivity;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.event.EventDetailBean;
import com.quareto.sociax.t4.android.event.EventDetailCreateActivity;
import com.quareto.sociax.t4.android.event.EventEditActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.android.map.ActivityGetMyLocation;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stub.host.ShadowAMapLocationClient;
import stub.host.ShadowAMapSearch;
import stub.server.Server;

import static com.quareto.sociax.event.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating an event (with its fee, place and detail screens), editing one, and picking a place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAMapLocationClient.class, ShadowAMapSearch.Poi.class, ShadowAMapSearch.Geocode.class})
public class CreateEventTest {

    // Builds the result the image selector returns: one file path per name, listed under
    // select_result.
    private static Intent pictures(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) paths.add(pictureFile(name));
        return new Intent().putStringArrayListExtra("select_result", paths);
    }

    /** Publishes and expects the check's toast. */
    private static void publish(EventCreateActivity create, String toast) throws Exception {
        // Taps the right title view, then expects the toast that names the first failing check, or
        // success.
        click(create.getRightTitleView());
        expectToast(toast);
    }

    /** Picks day, hour and minute in the date picker that is showing, and confirms. */
    private static void pickTime(int day, int hour, int minute) {
        // The arguments are wheel positions, not clock values; pickTime(0, 0, 0) takes the first
        // item of each wheel and is refused below as not after the current time.
        View picker = popup().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_picker_day)).setCurrentItem(day);
        ((WheelView) picker.findViewById(R.id.wv_picker_hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.wv_picker_minute)).setCurrentItem(minute);
        click(picker.findViewById(R.id.pick_pop_confirm_tv));
    }

    @Test
    public void createWithEachCheckInOrder() throws Exception {
        logIn(5);
        // SelectedImages holds static picked paths shared across screens, so it is cleared before
        // a screen that reads it.
        SelectedImages.clear();
        final EventCreateActivity create = open(EventCreateActivity.class, new Intent());
        publish(create, "请填写活动标题");
        ((EditText) create.findViewById(R.id.event_name_tv)).setText("歌");
        publish(create, "活动名称在2-25个字之间");
        ((EditText) create.findViewById(R.id.event_name_tv)).setText("校园歌手大赛");
        publish(create, "请上传活动封面");

        // A probe upload shows which attach id comes next. The cover is expected to get probe + 1
        // (e.g. 7 then 8), which relies on the server numbering uploads one by one with nothing
        // uploaded in between.
        int probe = Api.ok(Api.upload("Event", "uploadImage", new HashMap<String, String>(),
                new com.quareto.sociax.thinksnsbase.utils.FormFile(png(), "p.png", "pic", "image/png")))
                .getJSONArray("data").getJSONObject(0).getInt("attach_id");
        click(create, R.id.event_upload_img);
        Intent picker = started(create, MultiImageSelectorActivity.class);
        // imageId is set only once the cover's upload replies, hence the wait.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, pictures("cover.png"));
        until(() -> field(create, "imageId") != null);
        assertEquals(String.valueOf(probe + 1), field(create, "imageId"));
        publish(create, "请选择活动地址");

        click(create, R.id.event_location_rl);
        Intent place = started(create, ActivityGetMyLocation.class);
        // The place result carries names and coordinates, and the screen then sets the areaId and
        // cityId awaited below.
        shadowOf(create).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("address", "海淀区颐和园路5号")
                .putExtra("city", "北京市").putExtra("area", "海淀区").putExtra("place", "北京大学")
                .putExtra("latitude", "39.9928").putExtra("longitude", "116.3055"));
        until(() -> "3".equals(field(create, "areaId")) && "2".equals(field(create, "cityId")));
        publish(create, "请选择活动开始时间");

        click(create, R.id.event_stime_ll);
        pickTime(0, 0, 0);
        expectToast("开始时间必须大于当前时间");
        // A refused start time leaves startTime at 0, so it is picked again.
        assertEquals(0L, field(create, "startTime"));
        click(create, R.id.event_stime_ll);
        pickTime(1, 10, 0);
        publish(create, "请选择活动结束时间");
        click(create, R.id.event_etime_ll);
        // An end on the same day item but one hour position before the start is refused and leaves
        // endTime at 0.
        pickTime(1, 9, 0);
        expectToast("结束时间必须大于开始时间");
        assertEquals(0L, field(create, "endTime"));
        click(create, R.id.event_etime_ll);
        pickTime(1, 18, 30);

        click(create, R.id.event_number_rl);
        // The count typed into the popup is shown as 30, and the server later returns it as
        // manNumber.
        View number = popup().getContentView();
        ((EditText) number.findViewById(R.id.et_confirm_input)).setText("30");
        click(number.findViewById(R.id.tv_confirm_positive));
        assertEquals("30", text(create, R.id.event_number_tv));
        publish(create, "请输入活动金额");

        click(create, R.id.event_money_rl);
        // follow builds the activity that create started, so the fee screen's own save runs; its
        // result is then passed back to create by hand.
        EventCastActivity cast = follow(started(create, EventCastActivity.class), EventCastActivity.class);
        ((EditText) cast.findViewById(R.id.event_cast_et)).setText("20");
        ((EditText) cast.findViewById(R.id.event_cast_detail_et)).setText("场地费");
        click(cast.getRightTitleView());
        assertEquals(Activity.RESULT_OK, shadowOf(cast).getResultCode());
        shadowOf(create).receiveResult(cast.getIntent(), Activity.RESULT_OK, shadowOf(cast).getResultIntent());
        publish(create, "请选择活动类型");

        click(create, R.id.event_category_rl);
        ((WheelView) popup().getContentView().findViewById(R.id.pick_pop_wv)).setCurrentItem(1);
        click(popup().getContentView().findViewById(R.id.pick_pop_confirm_tv));
        assertEquals("学习", text(create, R.id.event_category_tv));
        publish(create, "请输入活动详情");

        click(create, R.id.event_detail_rl);
        final EventDetailCreateActivity detail = follow(started(create, EventDetailCreateActivity.class), EventDetailCreateActivity.class);
        ((EditText) detail.findViewById(R.id.event_detail_et)).setText("欢迎来唱歌");
        click(detail, R.id.event_camera_iv);
        // Two pictures come back from the selector, after which the video button is refused, since
        // pictures and video cannot be mixed.
        shadowOf(detail).receiveResult(started(detail, MultiImageSelectorActivity.class), Activity.RESULT_OK, pictures("a.png", "b.png"));
        click(detail, R.id.event_video_iv);
        expectToast("不能同时上传图片和视频");
        click(detail.getRightTitleView());
        // Saving finishes the detail screen, and its result bean holds the picture attach ids
        // joined by commas, here two.
        until(detail::isFinishing);
        Intent saved = shadowOf(detail).getResultIntent();
        String attach = ((EventDetailBean) saved.getSerializableExtra("detail_bean")).getAttach();
        assertEquals(2, attach.split(",").length);
        shadowOf(create).receiveResult(detail.getIntent(), Activity.RESULT_OK, saved);

        // Ticking is_check_cb clears the last check, so publishing succeeds and finishes the
        // screen.
        click(create, R.id.is_check_cb);
        publish(create, "发布成功");
        assertTrue(create.isFinishing());

        // The first posted event supplies the eid. Its stored detail must hold the area, count,
        // audit flag and both pictures, and getList with area 2 and cid 2 must list it too.
        JSONObject mine = new JSONObject(Api.get("Event", "getMine", "type", "posted"));
        assertTrue(mine.toString().contains("校园歌手大赛"));
        String eid = mine.getJSONArray("data").getJSONObject(0).getString("eid");
        JSONObject shown = Api.ok(Api.get("Event", "getDetail", "eid", eid)).getJSONObject("data");
        assertEquals("海淀区", shown.getString("area"));
        assertEquals("30", shown.getString("manNumber"));
        assertEquals("1", shown.getString("audit"));
        assertEquals(2, shown.getJSONArray("imageList").length());
        assertTrue(Api.get("Event", "getList", "area", 2, "cid", 2, "count", 100).contains("校园歌手大赛"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        logIn(5);
        EventCreateActivity create = open(EventCreateActivity.class, new Intent());
        // Key down and key up reach the screen, but it stays open and shows a confirm popup
        // instead.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(create.isFinishing());
        PopupWindow ask = popup();
        assertTrue(texts(ask.getContentView()).contains("内容尚未发布，是否返回"));
        // The negative button closes the popup and keeps the screen.
        click(ask.getContentView().findViewById(R.id.tv_confirm_negative));
        assertFalse(ask.isShowing() || create.isFinishing());
        // This time only key down is sent and the popup still appears; its positive button then
        // finishes the screen.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(popup().getContentView().findViewById(R.id.tv_confirm_positive));
        assertTrue(create.isFinishing());
    }

    @Test
    public void editKeepsPicturesAndAddsNewOnes() throws Exception {
        // An uploaded picture is attached server-side, so the event starts with one kept picture.
        int eid = createEvent(5, "摄影外拍", 1, 0, 0);
        String kept = Api.ok(Api.upload("Event", "uploadImage", new HashMap<String, String>(),
                new com.quareto.sociax.thinksnsbase.utils.FormFile(png(), "k.png", "pic", "image/png")))
                .getJSONArray("data").getJSONObject(0).getString("attach_id");
        Api.ok(Api.post("Event", "edit", "eid", eid, "content", "旧的介绍", "attach", kept, "video", ""));
        // The stored detail is parsed into ModelEventDetail to hand the edit screen the same image
        // and video lists the detail screen would.
        ModelEventDetail event = new Gson().fromJson(Api.ok(Api.get("Event", "getDetail", "eid", eid))
                .getJSONObject("data").toString(), ModelEventDetail.class);
        SelectedImages.clear();
        final EventEditActivity edit = open(EventEditActivity.class, new Intent()
                .putExtra("detail_bean", new EventDetailBean("旧的介绍", event.getImageList(), event.getVideoList()))
                .putExtra("EID", String.valueOf(eid)));
        // The screen loads the kept picture into SelectedImages, so one path is there before
        // another is added.
        assertEquals(1, SelectedImages.selectedPaths.size());
        click(edit, R.id.event_camera_iv);
        shadowOf(edit).receiveResult(started(edit, MultiImageSelectorActivity.class), Activity.RESULT_OK, pictures("new.png"));
        ((EditText) edit.findViewById(R.id.event_detail_et)).setText("新的介绍");
        click(edit.getRightTitleView());
        expectToast("修改成功");
        assertTrue(edit.isFinishing());
        JSONObject shown = Api.ok(Api.get("Event", "getDetail", "eid", eid)).getJSONObject("data");
        assertEquals("新的介绍", shown.getString("content_txt"));
        assertEquals(2, shown.getJSONArray("imageList").length());
        // The new picture is appended: two pictures in all, with the kept attach id still first.
        assertEquals(kept, shown.getJSONArray("imageList").getJSONObject(0).getString("attach_id"));
    }

    @Test
    public void editAnEventShownWithoutPictures() throws Exception {
        int eid = createEvent(5, "河边写生", 1, 0, 0);
        // The stored handler is kept so it can be wrapped and then put back in finally, which lets
        // the last check read the unchanged detail.
        final Server.Handler detail = handler("Event", "getDetail");
        // A server that leaves an empty picture list out and sends an empty video list.
        server().on("Event", "getDetail", r -> {
            JSONObject answer = (JSONObject) detail.handle(r);
            answer.getJSONObject("data").put("videoList", new JSONArray()).remove("imageList");
            return answer;
        });
        try {
            SelectedImages.clear();
            final EventDetailActivity shown = open(EventDetailActivity.class, new Intent().putExtra("eid", eid));
            until(() -> field(shown, "eventDetail") != null);
            click(shown.getRightTitleView());
            click(popup().getContentView().findViewById(R.id.tv_menu_edit));
            EventEditActivity edit = follow(started(shown, EventEditActivity.class), EventEditActivity.class);
            // With the host pointed at an address the save cannot reach, the save fails with its
            // toast. Calling server() again points the client back at the stub, as the next save's
            // success shows.
            ApiCallbacks.host = "http://localhost:1";
            click(edit.getRightTitleView());
            expectToast("修改失败");
            server();
            click(edit, R.id.event_camera_iv);
            shadowOf(edit).receiveResult(started(edit, MultiImageSelectorActivity.class), Activity.RESULT_OK, pictures("river.png"));
            click(edit.getRightTitleView());
            expectToast("修改成功");
            // Virtual time runs on 300 ms so the detail screen can refresh, after which its
            // header's image group shows the one new picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View header = (View) field(shown, "headerView");
            assertEquals(1, ((RecyclerView) header.findViewById(R.id.rv_image_group)).getAdapter().getItemCount());
        } finally {
            server().on("Event", "getDetail", detail);
        }
        assertEquals(1, Api.ok(Api.get("Event", "getDetail", "eid", eid)).getJSONObject("data").getJSONArray("imageList").length());
    }

    /** The places the picker lists, by name. */
    private static String places(ActivityGetMyLocation screen) throws Exception {
        // Reads the picker's adapter through field. A missing adapter yields an empty string, and
        // each title ends with a bar, e.g. "A|B|".
        PoiAdapter adapter = (PoiAdapter) field(screen, "poiAdapter");
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) names.append(adapter.getPoiItem(i).getTitle()).append('|');
        return names.toString();
    }

    @Test
    public void pickAPlace() throws Exception {
        // Clears amap.location so no value set earlier steers the location shadow.
        System.clearProperty("amap.location");
        logIn(5);
        final ActivityGetMyLocation screen = open(ActivityGetMyLocation.class, new Intent());
        // The first list comes from the current location. A map click replaces it with exactly the
        // two places around the clicked point.
        until(() -> places(screen).startsWith("北京大学|"));
        assertFalse(places(screen).contains("广州塔"));

        screen.onMapClick(new LatLng(23.10, 113.31));
        until(() -> places(screen).equals("中山大学|广州塔|"));

        EditText keyword = (EditText) screen.findViewById(R.id.et_address_search);
        keyword.setText("");
        // An empty keyword is refused with a toast. A real keyword replaces the list and drops the
        // earlier places.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expectToast("请输入要搜索内容");
        keyword.setText("清华");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> places(screen).startsWith("清华大学|") && !places(screen).contains("北京大学"));

        ListView list = (ListView) screen.findViewById(R.id.list_poi);
        // Position 1 returns 清华大学, the first name in places(), and the picked place comes back as
        // string extras, coordinates included.
        list.performItemClick(null, 1, 0);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("海淀区双清路30号", result.getStringExtra("address"));
        assertEquals("北京市", result.getStringExtra("city"));
        assertEquals("海淀区", result.getStringExtra("area"));
        assertEquals("清华大学", result.getStringExtra("place"));
        assertTrue(result.getStringExtra("latitude").startsWith("40.0"));
    }

    /** Drags the place list down (dy > 0: refresh) or up (dy < 0: more) and lets go. */
    private static void pull(ActivityGetMyLocation screen, int dy) {
        // The screen is laid out first so the drag meets sized views. The touch goes down at y 400
        // and moves in quarter steps to 400 + dy (dy -600 gives 250, 100, -50, -200), then lifts
        // there.
        layOut(screen);
        View layout = screen.findViewById(R.id.sm_refresh);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 500, 400 + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 400 + dy, 0));
        idle();
    }

    @Test
    public void placeSearchesFailThenPageOn() throws Exception {
        System.clearProperty("amap.location");
        logIn(5);
        // Searches made while amap.search is "fail" end in the not-found toast. finally clears the
        // property even if an assert throws.
        System.setProperty("amap.search", "fail");
        final ActivityGetMyLocation screen;
        try {
            screen = open(ActivityGetMyLocation.class, new Intent());
            expectToast("没有搜到到相关内容");
            EditText keyword = (EditText) screen.findViewById(R.id.et_address_search);
            keyword.setText("清华");
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
        } finally {
            System.clearProperty("amap.search");
        }
        // A pull up loads more and finds nothing after the failures. A pull down refreshes, and
        // with the property cleared the keyword search returns two places.
        pull(screen, -600);
        assertTrue(places(screen).isEmpty() && toasted("没有搜到到相关内容"));
        pull(screen, 600);
        until(() -> places(screen).equals("清华大学|圆明园|"));
        // Loading more right after leaves the list as it was and toasts that there is no more.
        screen.onLoadmore(null);
        idle();
        assertEquals("清华大学|圆明园|", places(screen));
        assertTrue(toasted("没有更多内容了"));

        // After a map click, a refresh keeps the clicked point's places first and also lists 北京大学.
        screen.onMapClick(new LatLng(39.9337, 116.4544));
        until(() -> places(screen).startsWith("三里屯太古里|"));
        pull(screen, 600);
        assertTrue(places(screen).startsWith("三里屯太古里|") && places(screen).contains("北京大学|"));
    }
}
