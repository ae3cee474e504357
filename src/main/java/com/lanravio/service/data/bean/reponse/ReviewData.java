package com.lanravio.service.data.bean.reponse;

import java.util.ArrayList;

/**
 * The account shown in review mode, with its followers and followings.
 */
public class ReviewData {
    public String username;
    public ArrayList<ReviewFollow> followList;
    public ArrayList<ReviewFollow> followingList;
}
