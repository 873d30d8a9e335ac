/*
 * Acts as the process-wide hub. onCreate stores the single instance and the API host, and the API
 * area objects are created once with the application and handed out by getters. The static current
 * user also sets the oauth tokens in ApiCallbacks that RequestSigner appends to requests.
 * UserSqlHelper holds the login: initApp copies its user into memory, and logout clears both. The
 * statics last only as long as the process, so a new process needs initApp again.
 */
package com.quareto.sociax.t4.android;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.api.AreaApi;
import com.quareto.sociax.api.CongenialApi;
import com.quareto.sociax.api.EventApi;
import com.quareto.sociax.api.HomieEventApi;
import com.quareto.sociax.api.HomieDayApi;
import com.quareto.sociax.api.HomieFollowApi;
import com.quareto.sociax.api.HomieTaskApi;
import com.quareto.sociax.api.PublicApi;
import com.quareto.sociax.api.RegisterApi;
import com.quareto.sociax.api.SchoolApi;
import com.quareto.sociax.api.TagApi;
import com.quareto.sociax.api.TopicApi;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.homie.api.HomieApi;
import com.quareto.sociax.t4.homie.model.HomieSchoolBean;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.UserDataInvalidException;

import java.io.File;

/**
 * The application: where the API lives (the setting R.string.api_host), the user logged in now
 * (or the tourist, uid -1) whose tokens sign every call, the school a tourist picked, and the API
 * areas the screens call.
 */
public class Quareto extends BaseApplication {
    /**
     * Set in onCreate, and getInstance returns null before that.
     */
    private static Quareto instance;
    /**
     * Only setCurrentUser assigns it, which keeps it and the ApiCallbacks tokens in step.
     */
    private static ModelUser currentUser;
    private static HomieSchoolBean.DataBean.SchoolBean currentSchool;

    /**
     * Built with the application, one per process, and shared by every caller of the getters.
     */
    private final Api api = new Api();
    private final PublicApi publicApi = new PublicApi();
    private final RegisterApi registerApi = new RegisterApi();
    private final SchoolApi schoolApi = new SchoolApi();
    private final AreaApi areaApi = new AreaApi();
    private final EventApi eventApi = new EventApi();
    private final HomieEventApi homieEventApi = new HomieEventApi();
    private final CongenialApi congenialApi = new CongenialApi();
    private final TagApi tagApi = new TagApi();
    private final Api.UserApi userApi = new Api.UserApi();
    private final Api.WeiboApi weiboApi = new Api.WeiboApi();
    private final TopicApi topicApi = new TopicApi();
    private final HomieFollowApi homieFollowApi = new HomieFollowApi();
    private final HomieApi homieApi = new HomieApi();
    private final HomieTaskApi homieTaskApi = new HomieTaskApi();
    private final HomieDayApi homieDayApi = new HomieDayApi();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code that runs after onCreate can reach the API objects through
        // getInstance.
        instance = this;
        // Copies the host from resources into the static ApiCallbacks.host.
        ApiCallbacks.host = getString(R.string.api_host);
    }

    public static Quareto getInstance() {
        return instance;
    }

    /** Restores the user logged in on this device, if any. */
    public void initApp() {
        try {
            ModelUser user = getCurrentSession().getLoginedUser();
            // When nothing is stored, currentUser is left as it was.
            if (user != null) setCurrentUser(user);
        } catch (UserDataInvalidException e) {
            // A stored user that cannot be read is only printed, and the session stays as it was.
            e.printStackTrace();
        }
    }

    public boolean isLoggedIn() {
        try {
            // Reads the device store, not currentUser, so it can answer true even before initApp
            // runs.
            return getCurrentSession().getLoginedUser() != null;
        } catch (UserDataInvalidException e) {
            // Unreadable stored data counts as logged out.
            return false;
        }
    }

    /** The store of the users logged in on this device. */
    public static UserSqlHelper getCurrentSession() {
        // A static form of getUserDb. Both go to UserSqlHelper.getInstance, one with getContext
        // and the other with this.
        return UserSqlHelper.getInstance(getContext());
    }

    public static void logout() {
        // Clears the store first, then the memory copy and the tokens, so later requests go
        // unsigned.
        UserSqlHelper.getInstance(getContext()).clearLoginUser();
        setCurrentUser(null);
    }

    /** The folder for the app's passing files (pictures compressed for an upload). */
    public static String getCachePath() {
        // This is the same folder that Cache.clear empties, so files kept here disappear on a
        // clear.
        return getContext().getCacheDir().getPath();
    }

    public static Cache getCache() {
        // Returns a fresh Cache on each call, since it holds no state.
        return new Cache();
    }

    public static ModelUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(ModelUser user) {
        currentUser = user;
        // A null user clears both tokens so RequestSigner adds nothing, while a real user's tokens
        // sign each following request.
        ApiCallbacks.oauthToken = user == null ? null : user.getToken();
        ApiCallbacks.oauthTokenSecret = user == null ? null : user.getSecretToken();
    }

    public static void setCurrentSchool(HomieSchoolBean.DataBean.SchoolBean school) {
        currentSchool = school;
    }

    /** The screens of the registration (and the login before it) are done with. */
    public static void onRegisterFinished() {
        finishActivities();
    }

    public void exitApp() {
        finishActivities();
    }

    public Api getApi() {
        return api;
    }

    public PublicApi getPublicApi() {
        return publicApi;
    }

    public RegisterApi getRegisterApi() {
        return registerApi;
    }

    public SchoolApi getSchoolApi() {
        return schoolApi;
    }

    public AreaApi getAreaApi() {
        return areaApi;
    }

    public EventApi getEventApi() {
        return eventApi;
    }

    public HomieEventApi getHomieEventApi() {
        return homieEventApi;
    }

    public CongenialApi getCongenialApi() {
        return congenialApi;
    }

    /** Shows a picture (a file path or URL) in the view. */
    public void displayImage(String uri, ImageView view) {
        // Glide.with on the application ties the load to the application's lifetime rather than to
        // a screen, so closing a screen does not cancel it.
        Glide.with(this).load(uri).into(view);
    }

    public TagApi getTagApi() {
        return tagApi;
    }

    public Api.UserApi getUserApi() {
        return userApi;
    }

    public Api.WeiboApi getWeiboApi() {
        return weiboApi;
    }

    public HomieFollowApi getHomieFollowApi() {
        return homieFollowApi;
    }

    public HomieApi getHomieApi() {
        return homieApi;
    }

    public TopicApi getTopicApi() {
        return topicApi;
    }

    public HomieTaskApi getHomieTaskApi() {
        return homieTaskApi;
    }

    public HomieDayApi getHomieDayApi() {
        return homieDayApi;
    }

    /** The users kept on this device. */
    public UserSqlHelper getUserDb() {
        // Reaches the same store as getCurrentSession, but through the instance.
        return UserSqlHelper.getInstance(this);
    }

    /** What the app keeps in its cache folder (images it loaded, cropped or recorded). */
    public static class Cache {
        public void clear() {
            delete(getContext().getCacheDir());
        }

        private void delete(File dir) {
            // listFiles returns null for a missing or unreadable folder, and then nothing is
            // deleted.
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File file : files) {
                // Children are deleted first, because File.delete fails on a folder that still has
                // entries.
                if (file.isDirectory()) delete(file);
                // The result is ignored, so a file that can't be removed stays. The cache folder
                // itself is kept and only its contents go.
                file.delete();
            }
        }
    }
}
