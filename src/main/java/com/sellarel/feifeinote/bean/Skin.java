/*
 * One entry in the skin list: display name, the identifier handed to changeSkin, an image resource
 * id for the icon, and whether it is the current skin. All fields are fixed at construction.
 */
package com.sellarel.feifeinote.bean;

/**
 * 皮肤选项
 */
public class Skin {
    private String name;// 显示名称
    private String skinName;// 皮肤标识，如 blue
    private int icon;
    private boolean selected;

    public Skin(String name, String skinName, int icon, boolean selected) {
        this.name = name;
        this.skinName = skinName;
        this.icon = icon;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getSkinName() {
        return skinName;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }
}
