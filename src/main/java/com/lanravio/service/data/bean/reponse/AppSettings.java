/*
 * Gson fills this settings tree from the backend reply, matching its public fields by name. Every
 * type in the tree is Serializable, so the whole tree can be put into a Bundle or Intent as a
 * Serializable extra.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.List;

/**
 * The app settings the backend sends at launch: mode, user, tasks, VIP offers and check-in state.
 */
public class AppSettings implements Serializable {
    public boolean online;
    /**
     * Boxed, so a missing key stays null; AccountManager.isEmailBound reads null as false.
     */
    public Boolean ifBindEmail;
    public int level;
    /**
     * AppSettingViewModel also copies this into AccountManager's user field on each load.
     */
    public User user;
    public Task daily_check_task;
    public List<Task> checkin_rewards;
    public List<Task> custom_ad_tasks;
    public Task turntable_task;
    public Task rate_task;
    public Task fb_task;
    public Task download_task;
    public CustomTaskBean custom_tasks;
    public List<ReviewVipOffer> vipOffers;
    public CheckInProgress checkInProgress;

    public static class User implements Serializable {
        public int coins;
    }

    public static class Task implements Serializable {
        public String title;
        public String username;
        public int reward;
        public String url;
        public String webLink;
        public String cover;
    }

    public static class CustomTaskBean implements Serializable {
        /**
         * Sent alongside itemList; nothing here derives it from the list's size.
         */
        public int totalItems;
        public List<CustomTask> itemList;
    }

    public static class CustomTask implements Serializable {
        public int id;
        public String cover;
        public String title;
        public int reward;
        public String description;
        public String marketLink;
        public String webLink;
        public String bundleId;
        public boolean ifCopy;
        public String comment;
        public String htmlContent;
        public String buttonText;
        public String copyText;
    }
}
