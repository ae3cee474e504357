/*
 * Reports login state through TikTokSessionNew, and logout clears the stored user. getPostImage
 * fetches a post page with OkHttp and pulls the og:image URL out of the HTML. Only one page
 * request is tracked at a time; starting a new one or calling destroyWeb cancels the previous
 * request.
 */
package com.lanravio.service.tiktok;

import android.content.Context;

import com.lanravio.common.utils.SpUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * TikTok login state, and the reader of a post page's cover picture.
 */
public class TikTokAppNew {
    /**
     * Matches a meta tag with property before content, in either quote style. For example,
     * property="og:image" content="pic.jpg" gives group 1 "pic.jpg". A tag with content written
     * before property is not matched.
     */
    private static final Pattern OG_IMAGE = Pattern.compile(
            "<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']+)[\"']");
    /**
     * Shared by every instance, so all requests use one connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    /**
     * The request currently in flight, which destroyWeb cancels.
     */
    private Call postCall;

    public interface GetPostImageBack {
        void success(String picture);

        void onFail();
    }

    public TikTokAppNew(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isLogin() {
        return new TikTokSessionNew(context).getUserInfo() != null;
    }

    public void logout() {
        // Writing an empty string makes getUserInfo return null, so isLogin becomes false.
        SpUtils.put(context, TikTokSessionNew.KEY_USER, "");
    }

    /**
     * Reads the post page and reports its og:image, or onFail when the page can't be read or has
     * none.
     */
    public void getPostImage(Context context, String url, final GetPostImageBack back) {
        // Cancels any earlier request, whose callbacks then report nothing.
        destroyWeb();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            back.onFail();
            return;
        }
        postCall = client.newCall(request);
        postCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call stays silent, so a replaced request never reports a failure.
                if (!call.isCanceled()) {
                    back.onFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    return;
                }
                // Callbacks run on an OkHttp background thread, so success and onFail do too.
                // Reading the body to a string also closes it.
                String html = response.body() == null ? "" : response.body().string();
                Matcher matcher = OG_IMAGE.matcher(html);
                // A non-2xx response fails even if its page contains the tag.
                if (response.isSuccessful() && matcher.find()) {
                    back.success(matcher.group(1));
                } else {
                    back.onFail();
                }
            }
        });
    }

    public void destroyWeb() {
        if (postCall != null) {
            postCall.cancel();
            postCall = null;
        }
    }
}
