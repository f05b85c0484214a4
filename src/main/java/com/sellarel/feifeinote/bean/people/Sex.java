/*
 * Three sexes, each with an id and a Chinese display value, which toString returns.
 */
package com.sellarel.feifeinote.bean.people;

public enum Sex {

    boy("boy", "男生"),
    girl("girl", "女生"),
    unknown("unknow", "保密");

    private String id;
    private String value;

    Sex(String id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Matches on the display value, not the id, so newInstance("girl") returns unknown. Only 女生
     * gives girl and only 男生 gives boy, and a null value throws.
     */
    public static Sex newInstance(String value) {
        return value.equals("男生") ? boy : value.equals("女生") ? girl : unknown;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getId() {
        return id;
    }
}
