/*
 * Builds models straight from JSON shaped as the server sends it and checks what they read out,
 * then drives the length counters and time formatters with fixed inputs. Posts and users are
 * checked field by field, and a user also makes a round trip through its own JSON. The length
 * tests attach WordCount to real EditText views, so the trimming and the remaining-count label are
 * seen as a user would see them. The time test swaps the JVM default time zone, which the
 * formatters read, and puts it back in a finally block.
 */
package com.quareto.sociax;

import android.widget.EditText;
import android.widget.TextView;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.TimeUtils;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.model.VerifyDetails;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.ByteUtils;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;
import com.quareto.sociax.thinksnsbase.utils.WordCount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the models and utilities carry: the shapes the server sends, lengths and word counts, shown times. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Returns the new object so the caller can chain a second put onto it, as the image
     * attachments below do with attach_small.
     */
    private static JSONObject attach(String key, String url) throws Exception { return new JSONObject().put(key, url); }

    @Test
    public void aPostReadsItsVideoPicturesRepostAndPeople() throws Exception {
        // The avatar is nested as an object and user_group is an array; the asserts below read
        // avatar_middle as the face and the array as the approve list.
        JSONObject user = new JSONObject().put("uid", 7).put("uname", "阿七").put("avatar", new JSONObject().put("avatar_middle", "f7"))
                .put("user_group", new JSONArray().put("v.png"));
        JSONObject source = new JSONObject().put("feed_id", 3).put("content", "原文")
                .put("attach_info", new JSONArray().put(attach("attach_origin", "o1").put("attach_small", "s1"))
                        .put(attach("attach_origin", "o2").put("attach_small", "s2")));
        // Flags come as ints: is_digg 1 reads as true and can_comment 0 as false. The only
        // attachment is a video, given by flashvar and flashimg.
        ModelWeibo repost = new ModelWeibo(new JSONObject().put("feed_id", 9).put("is_repost", 1).put("is_digg", 1)
                .put("can_comment", 0).put("user_info", user).put("source_info", source)
                .put("attach_info", new JSONArray().put(attach("flashvar", "v.mp4").put("flashimg", "cover.jpg")))
                .put("comment_info", new JSONArray().put(new JSONObject().put("comment_id", 4).put("uid", 8).put("content", "好")))
                .put("digg_users", new JSONArray().put(new JSONObject().put("uid", 8))));
        assertTrue(repost.hasVideo() && repost.isDigg() && !repost.isCan_comment());
        assertEquals("v.mp4", repost.getAttachVideo().getVideoUrl());
        assertEquals("cover.jpg", repost.getAttachVideo().getVideoImgUrl());
        // A post whose attachment is a video has an empty image list, not a null one.
        assertTrue(repost.getAttachImage().isEmpty());
        assertEquals("f7", repost.getUserface());
        assertEquals(Arrays.asList("v.png"), repost.getUsApprove().getApprove());
        // The comment's uid reads back as the string "8" while the liker's reads as the int 8, so
        // each list keeps the type its own model uses.
        assertEquals("8", repost.getCommentList().get(0).getUid());
        assertEquals(8, repost.getDiggUsers().get(0).getUid());
        assertFalse(repost.isNullForTranspond());
        ModelWeibo original = repost.getSourceWeibo();
        assertEquals("原文", original.getContent());
        assertFalse(original.hasVideo());
        // The photo list takes attach_small of each attachment in order, while getAttachImage
        // keeps the whole attachment, so index 1 still yields origin o2.
        assertEquals(Arrays.asList("s1", "s2"), original.getPhotoList());
        assertEquals("o2", original.getAttachImage().get(1).getOrigin());
        // A repost whose original is gone comes without source_info.
        assertTrue(new ModelWeibo(new JSONObject().put("feed_id", 10).put("is_repost", 1)).isNullForTranspond());
        // The same post read again is found in a list (a changed post replaces its row).
        assertEquals(1, Arrays.asList(original, repost).indexOf(new ModelWeibo(new JSONObject().put("feed_id", 9))));
    }

    @Test
    public void aUserIsOneByUidAndSurvivesTheStore() throws Exception {
        // Logging in as seed user 2 makes loadUserInfo answer with that user's data.
        TestHost.logIn(2);
        ModelUser read = new ModelUser(Api.ok(Api.get("User", "loadUserInfo")).getJSONObject("data"));
        // A round trip through toJSON and back from its string, the way a stored user is read
        // again; the asserts after this compare the copy with the first read.
        ModelUser kept = new ModelUser(new JSONObject(read.toJSON().toString()));
        assertEquals(2, kept.getUid());
        assertEquals("陈默", kept.getUserName());
        assertEquals(read.getToken(), kept.getToken());
        assertEquals(read.getSecretToken(), kept.getSecretToken());
        // A verified value of -1 must survive the round trip unchanged.
        assertEquals(-1, kept.getVerified().getVerified());
        assertEquals("1", kept.getUserPermissions().getCore().getNormal().getFeed_post());
        assertEquals(read.getSchoolModels().get(0).getSchool().getName(), kept.getSchoolModels().get(0).getSchool().getName());
        assertEquals(read.getSchoolModels().get(0).getYear(), kept.getSchoolModels().get(0).getYear());
        // Equality by uid: an object holding nothing but uid 2 is found at index 0.
        assertEquals(0, Arrays.asList(read).indexOf(new ModelUser(new JSONObject().put("uid", 2))));
        try {
            // uid is required: building a user without it must throw DataInvalidException.
            new ModelUser(new JSONObject().put("uname", "无名"));
            fail("a user without uid");
        } catch (DataInvalidException expected) {
        }

        assertTrue(new ModelBackMessage("{\"status\":1,\"msg\":\"发布成功\"}").isSuccess());
        ModelBackMessage refused = new ModelBackMessage("{\"status\":0,\"msg\":\"内容不能为空\"}");
        assertFalse(refused.isSuccess());
        assertEquals("内容不能为空", refused.getMsg());
        // A null reply, a plain non-JSON reply and an object with no status field all read as
        // status -1, so callers can test one value for every broken reply.
        for (String broken : new String[]{null, "net_worng", "{}"}) assertEquals(-1, new ModelBackMessage(broken).getStatus());
    }

    @Test
    public void verificationDetailsTakeEmptyParts() throws Exception {
        // Three shapes of an empty part: JSON null, an empty array or object, and an empty string.
        // Column 0 goes to usergroup, one_card and student_card, column 1 to attach_id and school.
        Object[][] empties = {{JSONObject.NULL, JSONObject.NULL}, {new JSONArray(), new JSONObject()}, {"", ""}};
        for (Object[] empty : empties) {
            VerifyDetails details = new VerifyDetails(new JSONObject().put("verified", 0).put("usergroup", empty[0]).put("attach_id", empty[1])
                    .put("one_card", empty[0]).put("student_card", empty[0]).put("school", empty[1]).put("reason", "照片不清楚"));
            assertEquals("照片不清楚", details.getReason());
            // Whatever the empty shape, the student card id falls back to 0 and the school model
            // to null, while the reason beside them still reads through.
            assertEquals(0, details.getStudentCardId());
            assertEquals(null, details.getSchoolModel());
        }
        // Filled in, one_card is an object whose attach_id and url give the card id and its
        // picture.
        VerifyDetails details = new VerifyDetails(new JSONObject().put("one_card", new JSONObject().put("attach_id", 12).put("url", "c.png")));
        assertEquals(12, details.getOneCardId());
        assertEquals("c.png", details.getOneCardUrl());
    }

    @Test
    public void lengthsCountAChineseCharacterOneAndAnAsciiOneHalf() {
        String[] texts = {"", "a", "ab", "abc", "中", "ab中", "运动 health"};
        // The total is rounded up: "abc" is 1.5 and counts 2, "ab中" is 1 + 1 = 2, and "运动 health"
        // is 2 for the two characters plus 3.5 for the seven ASCII ones including the space, 5.5,
        // which counts 6.
        int[] lengths = {0, 1, 1, 2, 1, 2, 6};
        for (int i = 0; i < texts.length; i++) assertEquals(texts[i], lengths[i], ByteUtils.getTextLength(texts[i]));

        EditText input = new EditText(RuntimeEnvironment.getApplication());
        TextView left = new TextView(RuntimeEnvironment.getApplication());
        // With a TextView as second argument, WordCount writes the remaining count there after
        // each change.
        input.addTextChangedListener(new WordCount(input, left));
        input.setText("十个字的一句话而已啊");
        // Ten Chinese characters leave 130, so the default limit is 140.
        assertEquals("130", left.getText().toString());
        input.setText(new String(new char[150]).replace('\0', '中'));
        // Text over the limit is cut to 140 characters, the label shows 0 and the cursor is put at
        // the new end.
        assertEquals(140, input.length());
        assertEquals("0", left.getText().toString());
        assertEquals(140, input.getSelectionEnd());

        EditText tag = new EditText(RuntimeEnvironment.getApplication());
        // A limit of 5 in the same half-counting, with no label: this listener only trims.
        tag.addTextChangedListener(new WordCount(tag, 5, true));
        tag.setText("abcdefghijkl");
        // Twelve ASCII letters count 6, so two are dropped to reach 5.
        assertEquals("abcdefghij", tag.getText().toString());
        tag.setText("中文中文中文");
        assertEquals("中文中文中", tag.getText().toString());
        tag.setText("中a中a中a中");
        // Four characters and three letters make 5.5, counted 6, so the last character goes; the
        // rest is 4.5, counted 5, within the limit.
        assertEquals("中a中a中a", tag.getText().toString());
        tag.setText("中a中");
        // 2.5 counts 3, under the limit, so the text is left alone.
        assertEquals("中a中", tag.getText().toString());
    }

    @Test
    public void timesAreToldAsTheScreensShowThem() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pinned so the expected clock strings hold on any machine; restored in finally so later
        // tests see the old zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long at = 1583389800L; // 2020-03-05 14:30 in Beijing
            // Seconds, the unit friendlyTime takes; every relative case below is an offset from
            // this.
            long now = System.currentTimeMillis() / 1000;
            assertEquals("刚刚", TimeHelper.friendlyTime(now - 5));
            // Anything under 60 seconds is "刚刚"; minutes start at 60.
            assertEquals("刚刚", TimeHelper.friendlyTime(now - 55));
            assertEquals("1分钟前", TimeHelper.friendlyTime(now - 60));
            // 3590 seconds is 59 minutes 50 seconds, floored to 59; the String overload gives the
            // same text as the long one.
            assertEquals("59分钟前", TimeHelper.friendlyTime(String.valueOf(now - 3590)));
            assertEquals("1小时前", TimeHelper.friendlyTime(now - 3600));
            // 86390 seconds is just under a day, floored to 23 hours.
            assertEquals("23小时前", TimeHelper.friendlyTime(now - 86390));
            assertEquals("2020-03-05 14:30", TimeHelper.friendlyTime(at));
            Calendar days = Calendar.getInstance();
            days.add(Calendar.DAY_OF_MONTH, -2);
            // The expected text for two days back is built from Calendar in the same zone, so the
            // test does not depend on the day it runs; the year is prefixed only when that day
            // falls in an earlier year.
            String shown = String.format("%02d-%02d %02d:%02d", days.get(Calendar.MONTH) + 1, days.get(Calendar.DAY_OF_MONTH),
                    days.get(Calendar.HOUR_OF_DAY), days.get(Calendar.MINUTE));
            boolean thisYear = days.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
            assertEquals(thisYear ? shown : days.get(Calendar.YEAR) + "-" + shown, TimeHelper.friendlyTime(days.getTimeInMillis() / 1000));
            try {
                // A time ten minutes ahead must throw TimeIsOutFriendly rather than be told as
                // past.
                TimeHelper.friendlyTime(now + 600);
                fail("a time to come told as past");
            } catch (TimeIsOutFriendly expected) {
            }
            assertEquals("2020.03.05", TimeHelper.getStandardTimeWithDatePoint(at));
            // This formatter takes milliseconds, hence at * 1000, while the ones on either side
            // take seconds.
            assertEquals("2020年03月05日 14:30", TimeHelper.getStandardTimeUntilChineseMinites(at * 1000));
            assertEquals("2020-03-05 14:30", com.quareto.tschat.utils.TimeUtils.formatTime(at));

            // getTime parses in the default zone and returns milliseconds; text that does not
            // match the pattern gives 0 instead of throwing.
            assertEquals(at * 1000, TimeUtils.getTime("2020-03-05 14:30", "yyyy-MM-dd HH:mm"));
            assertEquals(0, TimeUtils.getTime("明天下午", "yyyy-MM-dd HH:mm"));
            // 12600 seconds is three and a half hours; the end falls on the same day, so only its
            // time is shown.
            assertEquals("2020-03-05 14:30 ~ 18:00", TimeUtils.getTimeSpan(at, at + 12600));
            // Exactly a day later the dates differ, so the end is written in full.
            assertEquals("2020-03-05 14:30 ~ 2020-03-06 14:30", TimeUtils.getTimeSpan(at, at + 86400));
            // The same day of the year in another year is another day.
            assertEquals("2019-03-05 14:30 ~ 2020-03-04 18:00", TimeUtils.getTimeSpan(at - 366 * 86400, at + 12600 - 86400));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
