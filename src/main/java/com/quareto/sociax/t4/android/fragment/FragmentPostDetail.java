/*
 * Shows one forum post as a list header above its comments and keeps both in step with the server.
 * The post id comes from the host activity's intent. refreshData fetches the post, fills the
 * header views and replaces the contents of the list the adapter reads from. The first fetch runs
 * through loadData when the page is first shown, and later ones run in onResume once a post has
 * loaded, so replies and likes made in the screens opened from here appear on return.
 */
package com.quareto.sociax.t4.android.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.listener.OnTouchListListener;
import com.quareto.sociax.t4.android.popup.PostMenuPopup;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weiba.ActivityCommentInput;
import com.quareto.sociax.t4.android.weiba.ActivityPostCommon;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum post ("post_id" of the screen): its author, text and likes over its comments. The like
 * count opens who liked it; the comment button and a comment (a reply to it) open the reply box.
 */
public class FragmentPostDetail extends FragmentSociax {
    /**
     * Read from the activity's intent, not from fragment arguments; 0 when the extra is missing.
     */
    private int postId;
    /**
     * Null until the first successful fetch; onResume uses that to skip refreshing before loadData
     * has run.
     */
    private ModelWeibo post;
    private ListView listView;
    private View header;
    /**
     * The adapter's backing list: refreshData clears and refills this same object, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    private final List<ModelComment> comments = new ArrayList<ModelComment>();
    private ArrayAdapter<ModelComment> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    @Override
    public void readArguments() {
        postId = getActivity().getIntent().getIntExtra("post_id", 0);
    }

    @Override
    public void initViews() {
        listView = findView(R.id.lv_post_comments);
        header = getLayoutInflater().inflate(R.layout.header_post_detail, listView, false);
        // The header is added before setAdapter, because on older platform versions adding a
        // header after the adapter is set throws.
        listView.addHeaderView(header);
        adapter = new ArrayAdapter<ModelComment>(getActivity(), android.R.layout.simple_list_item_1, comments) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ModelComment comment = getItem(position);
                // The remark wins when it is non-empty, else the user name; e.g. an empty remark
                // and the name Li give "Li：" followed by the content, joined by a full-width
                // colon.
                String name = comment.getRemark() == null || comment.getRemark().isEmpty() ? comment.getUname() : comment.getRemark();
                view.setText(name + "：" + comment.getContent());
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // Every touch on the list first closes an open post menu, and the listener returns false
        // so scrolling and clicks still go through.
        listView.setOnTouchListener(getTouchListListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows, so with one header a tap at position 3 opens a
                // reply to comments.get(2); the header itself, at position 0, is ignored.
                if (position >= listView.getHeaderViewsCount()) {
                    comment(comments.get(position - listView.getHeaderViewsCount()));
                }
            }
        });
        header.findViewById(R.id.tv_post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means a comment on the post itself rather than a reply.
                comment(null);
            }
        });
        header.findViewById(R.id.tv_post_digg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityPostCommon.class).putExtra("post_id", postId));
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void loadData() {
        // super marks the page as loaded, so this first fetch happens only once per fragment.
        super.loadData();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the fetch on the first resume, which loadData already covers.
        if (post != null) {
            refreshData();
        }
    }

    /** The reply box for the post (a reply to the comment when there is one). */
    private void comment(ModelComment comment) {
        Intent intent = new Intent(getActivity(), ActivityCommentInput.class);
        // The input screen gets the type, the post id under "id", and the comment being answered
        // when there is one.
        intent.putExtra("type", "post_comment");
        intent.putExtra("id", postId);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        startActivity(intent);
    }

    /** The post as loaded, null before. */
    public ModelWeibo getPostData() {
        return post;
    }

    /** Loads the post again. */
    public void refreshData() {
        new Api.WeibaApi().getPostDetail(postId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply can arrive after the fragment has left its activity; the header and
                // Glide must not be touched then.
                if (getActivity() == null) {
                    return;
                }
                // The callback hands back a ModelWeibo; the like label is the like count followed
                // by 人赞过.
                post = (ModelWeibo) data;
                Glide.with(FragmentPostDetail.this).load(post.getUserface()).error(R.drawable.default_user)
                        .transform(new GlideCircleTransform(getActivity())).into((ImageView) header.findViewById(R.id.iv_post_face));
                ((TextView) header.findViewById(R.id.tv_post_name)).setText(post.getUsername());
                ((TextView) header.findViewById(R.id.tv_post_time)).setText(TimeHelper.getStandardTimeWithDatePoint(post.getTimestamp()));
                ((TextView) header.findViewById(R.id.tv_post_content)).setText(post.getContent());
                ((TextView) header.findViewById(R.id.tv_post_digg)).setText(post.getDiggNum() + "人赞过");
                // The shown comments are replaced, not appended, so repeated refreshes never
                // duplicate rows.
                comments.clear();
                comments.addAll(post.getCommentList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object error) {
                ToastUtils.showToast(String.valueOf(error));
            }
        });
    }

    /** Touching the post or its comments closes the post's menu. */
    public OnTouchListListener getTouchListListener() {
        return new OnTouchListListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // openMenu in PostMenuPopup is static, so a fresh instance, even with a post that
                // is still null, dismisses whichever menu is open.
                new PostMenuPopup(getActivity(), post).dismissMenu();
                return false;
            }
        };
    }
}
