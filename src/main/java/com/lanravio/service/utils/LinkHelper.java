package com.lanravio.service.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the post link in text the user pasted (e.g. a share text with the link inside).
 */
public class LinkHelper {
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    public interface OnLoadedListener {
        void onLoaded(String link);
    }

    /**
     * Hands the first http(s) link in the text to the listener; text without one is ignored.
     */
    public static void findLink(String text, OnLoadedListener listener) {
        Matcher matcher = LINK.matcher(text == null ? "" : text);
        if (matcher.find()) {
            listener.onLoaded(matcher.group());
        }
    }
}
