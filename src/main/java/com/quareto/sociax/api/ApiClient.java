/*
 * Handles the real-name verification calls through one shared instance. The details are read
 * through Api.async and Api.ok. Uploading the card pictures and posting the form go through a
 * single OkHttp client to signed Verify URLs, and their StringCallback runs on the main thread.
 * The upload's reply supplies the card ids that postVerify later sends through VerifyDetails.
 */
package com.quareto.sociax.api;

import android.os.Handler;
import android.os.Looper;

import com.quareto.sociax.net.RequestSigner;
import com.quareto.sociax.t4.model.VerifyDetails;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The real-name verification: its details, the card pictures and posting it. */
public class ApiClient {
    /**
     * Created on first use by getInstance and kept for the life of the process, together with its
     * OkHttpClient.
     */
    private static ApiClient instance;
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling this first at the same moment still get one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /** The user's verification as the server keeps it, a VerifyDetails. */
    public void getVerifyDetails(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new VerifyDetails(Api.ok(Api.get("Verify", "getDetails")).getJSONObject("data"));
            }
        }, callback);
    }

    /** Uploads the card pictures (files on the device): the reply text {status, attach_ids "a|b", images [url...]}. */
    public void uploadVerifyImages(List<String> paths, StringCallback callback) {
        // With no paths, an empty form body is still posted to uploadImages.
        RequestBody body = new FormBody.Builder().build();
        if (!paths.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // Parts are named pic0, pic1 and so on in list order, and each is labelled
                // image/jpeg. OkHttp reads the file when the body is sent, not here.
                form.addFormDataPart("pic" + i, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
            body = form.build();
        }
        send("uploadImages", body, callback);
    }

    /** Posts the verification (name, user group, school, the uploaded cards' ids, info): the reply text (status, msg). */
    public void postVerify(VerifyDetails details, String info, StringCallback callback) {
        FormBody.Builder form = new FormBody.Builder()
                .add("realname", details.getRealname())
                .add("usergroup_id", String.valueOf(details.getUsergroup_id()))
                .add("school_id", String.valueOf(details.getSchoolModel() == null ? 0 : details.getSchoolModel().getSchool_id()))
                .add("student_card", String.valueOf(details.getStudentCardId()))
                .add("one_card", String.valueOf(details.getOneCardId()))
                .add("attach_type", String.valueOf(details.getAttach_type()))
                .add("info", info);
        send("post", form.build(), callback);
    }

    /** POSTs to Verify/act, signed; the callback hears on the main thread. */
    private void send(String act, RequestBody body, final StringCallback callback) {
        // Only mod, act and app are in the signed URL; the fields travel in the body.
        String url = new RequestSigner().sign(Api.createUriBuilder("Verify", act)).toString();
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id passed to the callback is always 0.
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread, because string() blocks. Replies of every
                // HTTP status reach onResponse, since the code is never checked.
                final String text = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(text, 0);
                    }
                });
            }
        });
    }
}
