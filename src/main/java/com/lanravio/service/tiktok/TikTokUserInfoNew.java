/*
 * Holds the user look-up model, which Gson fills by reflection into private fields. There are no
 * setters. UserInfo pairs the profile User with its Stats, and either may be null if absent from
 * the JSON.
 */
package com.lanravio.service.tiktok;

/**
 * A TikTok user as the user look-up answers it.
 */
public class TikTokUserInfoNew {

    public static class UserInfo {
        private User user;
        private Stats stats;

        public User getUser() {
            return user;
        }

        public Stats getStats() {
            return stats;
        }
    }

    public static class User {
        private String id;
        private String uniqueId;
        private String nickname;
        private String avatarMedium;
        /**
         * Defaults to false when the JSON has no secret field. TikTokSessionNew.isSecret reads it.
         */
        private boolean secret;

        public String getId() {
            return id;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarMedium() {
            return avatarMedium;
        }

        public boolean isSecret() {
            return secret;
        }
    }

    public static class Stats {
        /**
         * The counts are held as strings, so a caller must parse them before doing arithmetic;
         * each may be null.
         */
        private String followerCount;
        private String followingCount;
        private String heartCount;
        private String videoCount;

        public String getFollowerCount() {
            return followerCount;
        }

        public String getFollowingCount() {
            return followingCount;
        }

        public String getHeartCount() {
            return heartCount;
        }

        public String getVideoCount() {
            return videoCount;
        }
    }
}
