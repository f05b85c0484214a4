/*
 * Holds a title and an image URL; only the image is exposed, through getImgUri.
 */
package com.sellarel.feifeinote.bean;

/**
 * 飞记排行榜（轮播图）
 */
public class FlyingTop {
    private String title;
    private String img;// 图片的完整url

    public FlyingTop(String title, String img) {
        this.title = title;
        this.img = img;
    }

    public String getImgUri() {
        return img;
    }
}
