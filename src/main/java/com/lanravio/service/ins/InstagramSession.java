/*
 * Stores an Instagram login under two SharedPreferences keys: the cookie as a string and the user
 * as Gson JSON. saveSession writes both, and getCurrentInsUser parses the stored JSON back into an
 * InsUser. clear blanks both keys, so later reads find no cookie and no user.
 */
package com.lanravio.service.ins;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanravio.common.utils.SpUtils;

/**
 * The Instagram login: its cookie and current user, kept in SharedPreferences.
 */
public class InstagramSession {
    private static final String KEY_COOKIE = "SP_INS_COOKIE";
    private static final String KEY_USER = "SP_INS_USER";
    private final Context context;

    public static class InsUser {
        public String pk;
        public String username;
        public String profile_pic_url;
        public int follower_count;
        public int following_count;
        public int media_count;

        public String getUsername() {
            return username;
        }
    }

    public InstagramSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasAccessCookie() {
        return !TextUtils.isEmpty(SpUtils.getString(context, KEY_COOKIE, ""));
    }

    public void saveSession(String cookie, InsUser user) {
        SpUtils.put(context, KEY_COOKIE, cookie);
        SpUtils.put(context, KEY_USER, new Gson().toJson(user));
    }

    public InsUser getCurrentInsUser() {
        String json = SpUtils.getString(context, KEY_USER, "");
        // An empty string, both before any save and after clear, gives null instead of being
        // parsed.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, InsUser.class);
    }

    /**
     * Static, so a caller can log out with only a Context; the empty strings written here read as
     * logged out to hasAccessCookie and getCurrentInsUser.
     */
    public static void clear(Context context) {
        SpUtils.put(context, KEY_COOKIE, "");
        SpUtils.put(context, KEY_USER, "");
    }
}
