/*
 * Reads topics and topic posts from the Topic endpoints, each call handed to Api.async with the
 * caller's callback. The two topic lists return the data array once Api.ok accepts the reply.
 * Topic posts go through Api.weibos, which turns the reply text into the page of posts.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** Topics (#name# in a post's text) and their posts. */
public class TopicApi {

    /** The hot topics of a circle of the home feed (type as in getFreshList) as uid sees it: a JSONArray of {topic_id, topic_name}. */
    public void getHotTopics(final int uid, final String type, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // type is passed through unchanged so the list matches that feed circle, and uid
                // picks whose view the server uses.
                return Api.ok(Api.get("Topic", "getHotTopics", "uid", uid, "type", type)).getJSONArray("data");
            }
        }, callback);
    }

    /** Every topic, the most talked about first: a JSONArray of {topic_id, topic_name}. */
    public void getTopicList(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.ok(Api.get("Topic", "getTopicList")).getJSONArray("data");
            }
        }, callback);
    }

    /** One page (count posts) of the posts of the topic, newest first: a ListData of ModelWeibo. */
    public void getTopicWeibo(final int topicId, final int count, final int page, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // No Api.ok call here; the reply text goes straight to Api.weibos, which does the
                // parsing for the page.
                return Api.weibos(Api.get("Topic", "getTopicWeibo", "topic_id", topicId, "count", count, "page", page));
            }
        }, callback);
    }
}
