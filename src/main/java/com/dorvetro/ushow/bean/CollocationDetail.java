/*
 * Groups one outfit with its votes, likers and two comment lists; Gson matches these by field
 * name.
 */
package com.dorvetro.ushow.bean;

import java.util.List;

public class CollocationDetail {

    public Collocation col;

    public Vote voteList;

    public List<User> likeList;

    public List<Comment> discussList;

    public List<Comment> commentList;

}
