/*
 * Holds a single image string in its field image.
 */
package com.dorvetro.ushow.bean;

public class ImageUrl {
    public String image;
}
