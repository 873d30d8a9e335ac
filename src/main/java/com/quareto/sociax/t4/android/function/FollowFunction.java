/*
 * Wraps the follow API call for whole screens and for list rows. changeFollowing sends the request
 * and passes the result to whatever ListenerSociax is set. changeFollow builds that listener
 * itself for a row: it reads the user from the button tag, flips the user's following flag on
 * success and redraws the adapter. changeFollow needs the adapter and button, so it works only on
 * instances made with the three-argument constructor.
 */
package com.quareto.sociax.t4.android.function;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.model.ModelDiggUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

/**
 * Follows or unfollows a user through the API and reports the result to its ListenerSociax; a
 * failure also shows the server's message.
 */
public class FollowFunction {
    private Context context;
    private BaseAdapter adapter;
    private View button;
    private ListenerSociax listener;

    public FollowFunction(Context context) {
        this.context = context;
    }

    /**
     * For a list row whose follow button carries its user under the tag tag_follow: the row is
     * redrawn after the change, and the button is clickable again whatever the result.
     */
    public FollowFunction(Context context, BaseAdapter adapter, View button) {
        this(context);
        this.adapter = adapter;
        this.button = button;
    }

    public void setListener(ListenerSociax listener) {
        this.listener = listener;
    }

    /**
     * @param followed whether the user is followed now: true unfollows, false follows
     */
    public void changeFollowing(int uid, boolean followed) {
        // The API takes the wanted state, hence the negation: followed true sends false, which
        // unfollows.
        Api.follow(uid, !followed, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Without a listener, a success is silent.
                if (listener != null) listener.onTaskSuccess();
            }

            @Override
            public void onError(Object error) {
                // The error object is shown as it is, through String.valueOf.
                Toast.makeText(context, String.valueOf(error), Toast.LENGTH_SHORT).show();
                if (listener != null) listener.onTaskError();
            }
        });
    }

    public void changeFollow() {
        final ModelDiggUser user = (ModelDiggUser) button.getTag(R.id.tag_follow);
        // "0" means not followed; any other value, null included, counts as followed.
        final boolean followed = !"0".equals(user.getFollowing());
        // Replaces any listener set on this instance before.
        setListener(new ListenerSociax() {
            @Override
            public void onTaskSuccess() {
                // Stores the new state: a followed user becomes "0" and an unfollowed one "1", and
                // the row is then redrawn from it.
                user.setFollowing(followed ? "0" : "1");
                adapter.notifyDataSetChanged();
                button.setClickable(true);
            }

            @Override
            public void onTaskError() {
                button.setClickable(true);
            }

            @Override
            public void onTaskCancle() {
                button.setClickable(true);
            }
        });
        changeFollowing(user.getUid(), followed);
    }
}
