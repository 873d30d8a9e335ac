/*
 * Tests the three registration steps. Step one checks the name with the server, takes an avatar
 * through picker and crop results that the test feeds back by hand, and passes name, sex, face and
 * code on. Step two needs the location, a school, four picker fields and a hometown; it then
 * creates the account, logs in and stores the schools on the server, and it is refused when there
 * is no phone number. Step three collects chosen tags and custom tags from HomieInitTagActivity
 * and saves them. The location client is shadowed by ShadowAMapLocationClient. Tests that swap
 * server handlers with Jobs.answer restore them in finally blocks.
 */
package com.quareto.sociax.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.TestHost;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoActivity;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.quareto.sociax.t4.homie.register.HomieInitTagActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterHabitActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterSchoolActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterSelectSchoolActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stub.host.ShadowAMapLocationClient;
import stub.server.Server;

import static com.quareto.sociax.login.Jobs.click;
import static com.quareto.sociax.login.Jobs.confirmPicker;
import static com.quareto.sociax.login.Jobs.expectToast;
import static com.quareto.sociax.login.Jobs.started;
import static com.quareto.sociax.login.Jobs.text;
import static com.quareto.sociax.login.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: name, sex and avatar; schools and hometown; interest and goal tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Quareto.logout();
    }

    private static Intent registering(Class<?> screen, String phone, String code) {
        // Builds the extras step one would pass. The name is "新同学" followed by the last two digits
        // of an 11-digit number: "13900000003" gives "03", which makes "新同学03", as asserted in
        // stepTwoCreatesTheAccountAndLogsIn.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("USERNAME", "新同学" + phone.substring(9))
                .putExtra("SEX", 1).putExtra("PHONE_NUM", phone).putExtra("SMS_CODE", code);
    }

    @Test
    public void stepOneChecksTheNameAndUploadsTheAvatar() throws Exception {
        HomieRegisterActivity step = Robolectric.buildActivity(HomieRegisterActivity.class,
                registering(HomieRegisterActivity.class, "13900000002", "1234")).setup().get();
        // The name checks come one after another: an empty name, then a one-character name, then a
        // name that is already taken. Each gets its own toast before the next case is tried.
        click(step, R.id.tv_register_next);
        expectToast("请输入你的名字");
        type(step, R.id.et_homie_register_name, "林");
        click(step, R.id.tv_register_next);
        expectToast("昵称必须在2-10个字之间");
        type(step, R.id.et_homie_register_name, "林晓");
        click(step, R.id.tv_register_next);
        expectToast("该昵称已被使用");

        // The upload starts MultiImageSelectorActivity for a result. The test writes a real 48x32
        // PNG and returns its path in "select_result".
        click(step, R.id.iv_homie_register_upload);
        ShadowActivity.IntentForResult pick = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(step).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // The app then starts a crop with request code 157. The test writes a 40x40 PNG into the
        // file named by its EXTRA_OUTPUT uri before returning RESULT_OK.
        ShadowActivity.IntentForResult crop = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(157, crop.requestCode);
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", cropped);
        shadowOf(step).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // faceUrl is read by reflection and becomes non-empty once the upload has finished.
        TestHost.until(() -> !"".equals(Jobs.field(step, "faceUrl")));

        click(step, R.id.tv_register_male);
        type(step, R.id.et_homie_register_name, "新同学");
        click(step, R.id.tv_register_next);
        Intent next = started(step, HomieRegisterSchoolActivity.class);
        assertEquals("新同学", next.getStringExtra("USERNAME"));
        assertEquals(1, next.getIntExtra("SEX", 0));
        // FACEWIDTH "40" matches the width of the cropped file, and FACEURL points at the test
        // server.
        assertEquals("40", next.getStringExtra("FACEWIDTH"));
        assertTrue(next.getStringExtra("FACEURL").startsWith(TestHost.server().url()));
        assertEquals("1234", next.getStringExtra("SMS_CODE"));
    }

    /** Fills step 2 as a user does, meeting each of its checks on the way. */
    private static void fillSchools(final HomieRegisterSchoolActivity step) throws Exception {
        // The location text comes from the shadowed location client, and the test waits until it
        // reads "北京市 北京市".
        TestHost.until(() -> text(step, R.id.tv_register_school_loaction).equals("北京市 北京市"));
        click(step, R.id.tv_register_next);
        expectToast("请先选择学校");
        // The school list loads asynchronously, so the click is repeated until the picker has been
        // started for a result. The picker carries the three schools of that city.
        TestHost.until(() -> {
            click(step, R.id.tv_register_school);
            return shadowOf(step).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult pick = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("北京大学", "清华大学", "北京师范大学"), pick.intent.getStringArrayListExtra("SCHOOL_RETURN_DATA"));
        shadowOf(step).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SCHOOL_MAJOR_DATA", "清华大学"));
        int[] fields = {R.id.tv_register_time, R.id.tv_register_major, R.id.tv_register_bachelor, R.id.tv_register_class};
        String[] missing = {"请选择入学时间", "请选择专业", "请选择学历", "请选择班级"};
        // For each field, "next" first shows that field's missing toast, and then the field is
        // filled with the picker's default. For example, at i = 0 the toast is "请选择入学时间", and then
        // the time picker is confirmed.
        for (int i = 0; i < fields.length; i++) {
            click(step, R.id.tv_register_next);
            expectToast(missing[i]);
            click(step, fields[i]);
            confirmPicker();
        }
        assertEquals("计算机科学与技术", text(step, R.id.tv_register_major));
        click(step, R.id.tv_register_next);
        expectToast("请选择家乡");
        // The hometown popup may not open on the first click, so the click is repeated until it
        // shows; its default is "北京 北京市 海淀区".
        TestHost.until(() -> {
            click(step, R.id.tv_register_home_town);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
        });
        confirmPicker();
        assertEquals("北京 北京市 海淀区", text(step, R.id.tv_register_home_town));
        // An added, still empty second school blocks "next" with "请先填写学校". Deleting it leaves the
        // step ready to submit.
        click(step, R.id.tv_more_school);
        click(step, R.id.tv_register_next);
        expectToast("请先填写学校");
        click(step, R.id.tv_delete_school);
    }

    @Test
    public void stepTwoCreatesTheAccountAndLogsIn() throws Exception {
        // The start screen is built first so the test can check that creating the account finishes
        // it as well.
        QuaretoActivity start = Robolectric.buildActivity(QuaretoActivity.class).setup().get();
        String code = Jobs.requestCode("13900000003");
        HomieRegisterSchoolActivity step = Robolectric.buildActivity(HomieRegisterSchoolActivity.class,
                registering(HomieRegisterSchoolActivity.class, "13900000003", code)).setup().get();
        fillSchools(step);
        click(step, R.id.tv_register_next);
        started(step, HomieRegisterHabitActivity.class);
        assertTrue(step.isFinishing() && start.isFinishing());
        ModelUser user = UserSqlHelper.getInstance(step).getLoginedUser();
        assertEquals("新同学03", user.getUserName());
        // The new user's token becomes the API's oauthToken, and the server's stored record holds
        // the chosen school and hometown.
        assertEquals(user.getToken(), ApiCallbacks.oauthToken);
        JSONObject stored = TestHost.server().user(user.getUid());
        assertEquals("清华大学", stored.getJSONArray("school").getJSONObject(0).getJSONObject("school").getString("name"));
        assertEquals("北京 北京市 海淀区", stored.getString("location"));
    }

    @Test
    public void registrationFromTheGuideIsRefusedWithoutCrashing() throws Exception {
        // The intent carries only a name, with no phone or code. Submitting then gives the
        // phone-format toast, and the screen must survive it.
        HomieRegisterSchoolActivity step = Robolectric.buildActivity(HomieRegisterSchoolActivity.class,
                new Intent().putExtra("USERNAME", "无码同学")).setup().get();
        fillSchools(step);
        click(step, R.id.tv_register_next);
        expectToast("手机号格式不正确");
    }

    @Test
    public void stepThreeSavesTagsAndOwnTags() throws Exception {
        Jobs.logIn(3);
        HomieRegisterHabitActivity step = Robolectric.buildActivity(HomieRegisterHabitActivity.class).setup().get();
        click(step, R.id.tv_register_next);
        expectToast("请选择你的标签");
        final RecyclerView habits = (RecyclerView) step.findViewById(R.id.rcyl_habit);
        // Seven tiles load for user 3; the last one is the tile that adds a custom tag.
        TestHost.until(() -> habits.getAdapter().getItemCount() == 7);
        Jobs.row(habits, 0).findViewById(R.id.tv_item_habit).performClick();
        // The same custom tag is added twice. Each time the add tile starts HomieInitTagActivity
        // with request code 2002, a blank " " is refused, and the tag screen's result is fed back
        // to the step.
        for (String own : new String[]{"滑板", "滑板"}) {
            Jobs.row(habits, habits.getAdapter().getItemCount() - 1).findViewById(R.id.tv_item_habit).performClick();
            ShadowActivity.IntentForResult add = shadowOf(step).getNextStartedActivityForResult();
            assertEquals(2002, add.requestCode);
            HomieInitTagActivity tag = Robolectric.buildActivity(HomieInitTagActivity.class, add.intent).setup().get();
            type(tag, R.id.et_homie_tag_edit, " ");
            click(tag, R.id.tv_homie_tag_add);
            expectToast("标签不能为空");
            type(tag, R.id.et_homie_tag_edit, own);
            click(tag, R.id.tv_homie_tag_add);
            shadowOf(step).receiveResult(add.intent, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
        }
        expectToast("你已经添加过这个标签啦");
        // The duplicate is refused with "你已经添加过这个标签啦", so the count goes from 7 to 8, not 9.
        assertEquals(8, habits.getAdapter().getItemCount());
        click(step, R.id.tv_register_next);
        // The extra's default is true, so a missing "new_user" extra would fail this check.
        assertTrue(!started(step, ActivityHome.class).getBooleanExtra("new_user", true));
        // The first tag and the custom tag are saved together as "篮球,滑板" in tags_1 for user 3.
        assertEquals("篮球,滑板", TestHost.server().user(3).getString("tags_1"));
    }

    @Test
    public void aSchoolWithoutMajorsAndASearchOfNamesAlone() throws Exception {
        // The city has a single school whose major list is empty. Both school slots (the second is
        // added with tv_more_school) choose it, and clicking either major field must say "暂无专业".
        Server.Handler schools = Jobs.answer("Public", "getSchoolsByCity", r -> Server.ok("", new JSONObject().put("education", new JSONArray())
                .put("school", new JSONArray().put(new JSONObject().put("id", 11).put("name", "北京新学院").put("major", new JSONArray())))));
        try {
            final HomieRegisterSchoolActivity step = Robolectric.buildActivity(HomieRegisterSchoolActivity.class,
                    registering(HomieRegisterSchoolActivity.class, "13900000004", "1234")).setup().get();
            click(step, R.id.tv_more_school);
            for (int[] ids : new int[][]{{R.id.tv_register_school, R.id.tv_register_major}, {R.id.tv_register_school2, R.id.tv_register_major2}}) {
                TestHost.until(() -> {
                    click(step, ids[0]);
                    return shadowOf(step).peekNextStartedActivityForResult() != null;
                });
                ShadowActivity.IntentForResult pick = shadowOf(step).getNextStartedActivityForResult();
                shadowOf(step).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SCHOOL_MAJOR_DATA", "北京新学院"));
                // Clearing the toasts first ensures expectToast sees this major toast and not an
                // earlier one.
                ShadowToast.reset();
                click(step, ids[1]);
                expectToast("暂无专业");
            }
        } finally {
            Jobs.answer("Public", "getSchoolsByCity", schools);
        }
        // The search screen gets two names; searching "清华" must put 清华大学 in its first row, and
        // clicking that row returns it in SCHOOL_MAJOR_DATA.
        HomieRegisterSelectSchoolActivity select = Robolectric.buildActivity(HomieRegisterSelectSchoolActivity.class, new Intent()
                .putStringArrayListExtra("SCHOOL_RETURN_DATA", new ArrayList<>(Arrays.asList("北京大学", "清华大学")))).setup().get();
        type(select, R.id.et_school_search, "清华");
        click(select, R.id.btn_search);
        Jobs.row((RecyclerView) select.findViewById(R.id.rcyl_search_school), 0).performClick();
        assertEquals("清华大学", shadowOf(select).getResultIntent().getStringExtra("SCHOOL_MAJOR_DATA"));
    }

    @Test
    public void tilesKeepTheirChoiceWhenAnOwnTagBeforeThemGoes() throws Exception {
        // The tag groups start with a custom tag 滑板 (init true), followed by 101 篮球 and 102 摄影. 篮球
        // arrives already chosen through HABIT_TAGS.
        Server.Handler tags = Jobs.answer("Public", "getTags", r -> Server.ok("", new JSONArray().put(new JSONObject().put("id", 1).put("title", "兴趣")
                .put("child", new JSONArray().put(new JSONObject().put("title", "滑板").put("init", true))
                        .put(new JSONObject().put("id", 101).put("title", "篮球")).put(new JSONObject().put("id", 102).put("title", "摄影"))))));
        try {
            ArrayList<HomieHabitTagsBean.ChildBean> mine = new ArrayList<>(Arrays.asList(new Gson().fromJson("{\"id\":101,\"title\":\"篮球\"}", HomieHabitTagsBean.ChildBean.class)));
            HomieRegisterHabitActivity step = Robolectric.buildActivity(HomieRegisterHabitActivity.class, new Intent().putExtra("TAG_TYPE", 8002)
                    .putParcelableArrayListExtra("HABIT_TAGS", mine).putParcelableArrayListExtra("TARGET_TAGS", new ArrayList<HomieHabitTagsBean.ChildBean>())).setup().get();
            final RecyclerView habits = (RecyclerView) step.findViewById(R.id.rcyl_habit);
            TestHost.until(() -> habits.getAdapter().getItemCount() == 4);
            // Clicking 篮球 clears it, clicking 摄影 chooses it, and clicking the custom tag opens a
            // popup whose first item removes that tag.
            Jobs.row(habits, 1).findViewById(R.id.tv_item_habit).performClick();
            Jobs.row(habits, 2).findViewById(R.id.tv_item_habit).performClick();
            Jobs.row(habits, 0).findViewById(R.id.tv_item_habit).performClick();
            click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_item1));
            // After the removal the rows shift down by one, and each tile keeps its own state: 篮球
            // is unchosen at row 0 and 摄影 is chosen at row 1.
            assertEquals("篮球\n", Jobs.texts(Jobs.row(habits, 0).findViewById(R.id.tv_item_habit)));
            assertFalse(Jobs.row(habits, 0).findViewById(R.id.tv_item_habit).isSelected());
            assertTrue(Jobs.row(habits, 1).findViewById(R.id.tv_item_habit).isSelected());
            // Clearing 摄影 leaves nothing chosen, so "next" asks for a tag again.
            Jobs.row(habits, 1).findViewById(R.id.tv_item_habit).performClick();
            click(step, R.id.tv_register_next);
            expectToast("请选择你的标签");
        } finally {
            Jobs.answer("Public", "getTags", tags);
        }
    }

    @Test
    public void ownTagChecksAndSkip() throws Exception {
        HomieInitTagActivity tag = Robolectric.buildActivity(HomieInitTagActivity.class).setup().get();
        // A custom tag of six characters is refused as longer than five. tv_skip leaves step three
        // for home without saving any tags.
        type(tag, R.id.et_homie_tag_edit, "一二三四五六");
        click(tag, R.id.tv_homie_tag_add);
        expectToast("标签不能超过5个汉字");
        HomieRegisterHabitActivity step = Robolectric.buildActivity(HomieRegisterHabitActivity.class).setup().get();
        click(step, R.id.tv_skip);
        started(step, ActivityHome.class);
    }
}
