/*
 * Combines an instance side, which holds the Context given at construction for group icons and
 * linked text, with static helpers that take a Context or View on each call. All linked text comes
 * from linkContent. It first marks web addresses as URL spans. It then marks @names as clickable
 * spans that open the user's home screen with the name as the uname extra, skipping names inside
 * an address. The show methods set LinkMovementMethod because without it the spans ignore taps.
 */
package com.quareto.sociax.t4.unit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.login.HomieTouristActivity;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the app's screens: sizes, the soft keyboard, the network, the clipboard, and the
 * text of posts and comments, whose web links and @mentions become links (a mention opens that
 * user's home page).
 */
public class UnitSociax {
    private static final Pattern MENTION = Pattern.compile("@[^\\s@:：,，。.!！?？]+");
    private final Context context;

    public UnitSociax(Context context) {
        this.context = context;
    }

    /** Adds the icons of a user's groups (their URLs) to the end of a row. */
    public void addUserGroup(List<String> groupIcons, LinearLayout layout) {
        // Icons are 15 dp square with a 3 dp left gap and are appended after whatever the layout
        // holds, so calling twice on one row adds them twice.
        int size = dip2px(context, 15);
        for (String icon : groupIcons) {
            ImageView view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = dip2px(context, 3);
            layout.addView(view, params);
            Glide.with(context).load(icon).into(view);
        }
    }

    /** Shows an HTML text in a web view; links in it resolve against baseUrl (may be null). */
    public void appendWebViewContent(WebView webView, String html, String baseUrl) {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    /** A text with its links, for a view that handles link taps itself. */
    public CharSequence showContentLinkViewAndLinkMovement(String content) {
        return linkContent(context, content);
    }

    /** Shows a text in a view with its links made tappable. */
    public static void showContentLinkViewAndLinkMovement(String content, TextView view) {
        view.setText(linkContent(view.getContext(), content));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The same with an icon (a drawable resource) put over the text's first character, kept blank for it. */
    public static void showContentLinkViewAndLinkMovement(String content, TextView view, int iconRes) {
        SpannableStringBuilder text = linkContent(view.getContext(), content);
        Drawable icon = ContextCompat.getDrawable(view.getContext(), iconRes);
        int height = (int) view.getTextSize();
        // Scales the icon to the text size and keeps its aspect: a 40 by 20 drawable at 30 px text
        // becomes 60 by 30. Math.max avoids dividing by a zero or negative intrinsic height.
        icon.setBounds(0, 0, icon.getIntrinsicWidth() * height / Math.max(1, icon.getIntrinsicHeight()), height);
        // An empty text has no first character to cover, so the icon is left out.
        if (text.length() > 0) {
            text.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows a text in a view as a plain preview: no tappable links, so taps reach the row. */
    public static void simplifyShowContentLinkViewAndLinkMovement(String content, TextView view) {
        view.setText(content);
    }

    /** Puts a text with its faces (Unicode emoji, as ListFaceView enters them) into an input for editing. */
    public static void showEmoji(String content, EditText input) {
        input.setText(content);
    }

    private static SpannableStringBuilder linkContent(final Context context, String content) {
        // A null content becomes an empty text with no spans.
        SpannableStringBuilder text = new SpannableStringBuilder(content == null ? "" : content);
        Matcher url = Patterns.WEB_URL.matcher(text);
        while (url.find()) {
            String link = url.group();
            text.setSpan(new URLSpan(link.contains("://") ? link : "http://" + link), url.start(), url.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher mention = MENTION.matcher(text);
        while (mention.find()) {
            // A mention that overlaps an address span is skipped, so one stretch of text never has
            // two click targets.
            if (text.getSpans(mention.start(), mention.end(), URLSpan.class).length > 0) {
                continue;
            }
            final String uname = mention.group().substring(1);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(widget.getContext(), HomieUserHomeActivity.class);
                    intent.putExtra("uname", uname);
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Mentions take the link color but, unlike the URL spans, have no underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, mention.start(), mention.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, plus 0.5, truncated to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyborad(Context context, EditText input) {
        // Focuses the input first, since showSoftInput acts on the focused view.
        input.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetWorkON(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True for any connected network, not only Wi-Fi.
        return info != null && info.isConnected();
    }

    /**
     * Whether the user may post, comment or chat (the type of action): a tourist, who has no
     * account, may not and is shown the screen that leads to logging in.
     */
    public static boolean canSendOrComment(Context context, int type) {
        // The tourist screen is already started when false comes back, so callers need only stop.
        if (PrefUtils.isTourist(context)) {
            context.startActivity(new Intent(context, HomieTouristActivity.class));
            return false;
        }
        return true;
    }

    /** Puts a text on the clipboard. */
    public static void copy(String text, Context context) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("content", text));
        // A toast confirms every copy.
        ToastUtils.showToast("已复制");
    }
}
