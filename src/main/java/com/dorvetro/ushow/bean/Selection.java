/*
 * Titled group of image strings; the constructor starts images as an empty list rather than null.
 */
package com.dorvetro.ushow.bean;

import java.util.ArrayList;

/**
 * 选择实体类
 */
public class Selection {

    public String title;

    public ArrayList<String> images;

    public Selection() {
        images = new ArrayList<>();
    }

}
