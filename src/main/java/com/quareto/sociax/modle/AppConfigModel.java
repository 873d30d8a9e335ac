/*
 * Gson sets wordLimit by reflection, so it stays null when the server's answer has no such key,
 * and getWordLimit then returns null.
 */
package com.quareto.sociax.modle;

/**
 * The app's configuration from the server, filled by Gson from {"wordLimit": {"weibaComment",
 * "weiboComment", "eventComment"}}: the most characters a forum, post or event comment may have,
 * as text.
 */
public class AppConfigModel {

    private WordLimit wordLimit;

    public WordLimit getWordLimit() {
        return wordLimit;
    }

    public static class WordLimit {
        public String weibaComment;
        public String weiboComment;
        public String eventComment;
    }
}
