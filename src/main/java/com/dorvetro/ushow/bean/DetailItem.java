/*
 * One row of the outfit detail list; itemType is fixed by the constructor, and the other fields
 * are filled in afterwards.
 */
package com.dorvetro.ushow.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搭配详情列表Item
 */
public class DetailItem {

    public int itemType;

    public int likeConnt;

    public int commentConnt;

    public int voteConnt;

    public int guideConnt;

    public User user;

    public Comment comment;

    public List<List<User>> options;

    public DetailItem(int type) {
        itemType = type;
        // Starting with an empty list means getOptionCount never meets a null outer list.
        options = new ArrayList<>();
    }

    /**
     * Totals users across the option lists and skips null ones: lists of 2, null and 3 give 5.
     */
    public int getOptionCount() {
        int count = 0;

        for (List<User> users : options) {
            if (users == null) {
                continue;
            }

            count += users.size();
        }

        return count;
    }

}
