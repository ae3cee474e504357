/*
 * A holder for the nested Media class, a plain bean with getters and setters for a post's id,
 * picture, owner id and owner name.
 */
package com.lanravio.service.data.bean.reponse;

public class FeedTask {

    /**
     * One post the user added: its link as id, its picture and its owner.
     */
    public static class Media {
        private String id;
        private String picture;
        /**
         * The owner fields use underscore names in both the field and its getUser_id and
         * getUser_name accessors.
         */
        private String user_id;
        private String user_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
    }
}
