/*
 * Abstract base holding shared note fields, each with a plain getter and setter and no validation.
 * Being Serializable, subclass instances can be written with Java serialization. Unset fields keep
 * their defaults: 0 for id and the two times, null for the strings.
 */
package com.sellarel.feifeinote.bean.note;

import java.io.Serializable;

/**
 * 笔记和飞记的公共字段
 */
public abstract class BaseNote implements Serializable {
    private int id;
    private String content;
    private String location;
    private String weather;
    private String resourceStr;
    private long createdAt;
    private long updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getResourceStr() {
        return resourceStr;
    }

    public void setResourceStr(String resourceStr) {
        this.resourceStr = resourceStr;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
