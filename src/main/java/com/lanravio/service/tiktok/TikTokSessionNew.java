/*
 * Stores the logged-in user as Gson JSON under one preferences key and reads it back into
 * TikTokUserInfoNew.UserInfo.
 */
package com.lanravio.service.tiktok;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanravio.common.utils.SpUtils;

/**
 * The logged-in TikTok user, kept in SharedPreferences.
 */
public class TikTokSessionNew {
    /**
     * Package-private so TikTokAppNew.logout can clear the same key.
     */
    static final String KEY_USER = "SP_TIKTOK_USER";
    private final Context context;

    public TikTokSessionNew(Context context) {
        this.context = context.getApplicationContext();
    }

    public TikTokUserInfoNew.UserInfo getUserInfo() {
        String json = SpUtils.getString(context, KEY_USER, "");
        // An empty or missing entry means no user. Otherwise the JSON is parsed again on every
        // call.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, TikTokUserInfoNew.UserInfo.class);
    }

    public void saveUserInfo(TikTokUserInfoNew.UserInfo userInfo) {
        SpUtils.put(context, KEY_USER, new Gson().toJson(userInfo));
    }

    /**
     * True when the stored account is private, so its posts can't be read.
     */
    public boolean isSecret() {
        TikTokUserInfoNew.UserInfo userInfo = getUserInfo();
        // Returns false when there is no stored user or no user object, so only an explicit secret
        // flag returns true.
        return userInfo != null && userInfo.getUser() != null && userInfo.getUser().isSecret();
    }
}
