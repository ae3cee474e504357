package com.lanravio.service.entity;

/**
 * One row of the account page's task lists: its type ("item_rate_us", ...), title, coin reward and,
 * for tasks that open a page, that page's url.
 */
public class CommonTaskEntity {
    public final String type;
    public final String title;
    public final int reward;
    public final String url;

    public CommonTaskEntity(String type, String title, int reward) {
        this(type, title, reward, null);
    }

    public CommonTaskEntity(String type, String title, int reward, String url) {
        this.type = type;
        this.title = title;
        this.reward = reward;
        this.url = url;
    }

    public CommonTaskEntity(String type, String title, int reward, String webLink, String cover) {
        this(type, title, reward, webLink);
    }

    public CommonTaskEntity(String type, String title, String username, int reward, String url) {
        this(type, title, reward, url);
    }

    public CommonTaskEntity(String type, String cover, String title, int reward, String id, String description,
                            String marketLink, String webLink, String bundleId, boolean ifCopy, String comment,
                            String htmlContent, String buttonText, String copyText) {
        this(type, title, reward, webLink);
    }
}
