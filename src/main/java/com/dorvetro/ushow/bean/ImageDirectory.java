/*
 * Holds an image folder's name and size, plus either a numeric id or an image path depending on
 * the constructor; the other stays 0 or null.
 */
package com.dorvetro.ushow.bean;

public class ImageDirectory {

    public String name;

    public String imagePath;

    public int id;

    public int size;

    public ImageDirectory(int id, String name, int size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public ImageDirectory(String name, String imagePath, int size) {
        this.name = name;
        this.imagePath = imagePath;
        this.size = size;
    }

}
