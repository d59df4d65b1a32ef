/*
 * Holds one media entry for the picker grids. The four-argument constructor makes an image item,
 * and the five-argument one makes a video item with a duration. getItemType reports which kind it
 * is, and both adapters choose their cell layout from that value.
 */
package com.rensano.picker.view;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Multi-type entity
 */
public class Image implements MultiItemEntity {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;


    public String path;
    public String name;
    public long time;
    public long size;
    public long duration;
    private int mType = TYPE_IMAGE;

    //图片
    public Image(String path, String name, long time, long size) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.size = size;
        this.mType = TYPE_IMAGE;
    }

    //视频
    public Image(String path, String name, long time, long size, long duration) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.size = size;
        this.duration = duration;
        this.mType = TYPE_VIDEO;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by path, ignoring case, and the adapters' selection lists rely on it for
        // contains, indexOf and remove. A non-Image argument falls back to identity comparison.
        try {
            Image other = (Image) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int getItemType() {
        return mType;
    }
}
