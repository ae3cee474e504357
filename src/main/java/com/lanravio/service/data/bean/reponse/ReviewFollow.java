/*
 * One follower or following entry in ReviewData: a username and an avatar.
 */
package com.lanravio.service.data.bean.reponse;

public class ReviewFollow {
    public String username;
    public String userAvatar;
}
