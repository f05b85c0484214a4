/*
 * Profile data for a user other than the signed-in one, held as read-only fields set once in a
 * constructor. The full constructor turns a sex text into a Sex value. The short constructor
 * leaves email, sex, like, amount and the location flag at their defaults. getHeadUri and
 * getBackgroundUri turn the stored file names into loadable URIs: names containing "default" point
 * at bundled assets, and all others at a key built by Constant.
 */
package com.sellarel.feifeinote.bean.people;

import com.sellarel.feifeinote.bean.Constant;

import java.io.Serializable;

public class OtherUser implements Serializable {
    private String uid;
    private String nickName;
    private String email;
    private String sign;
    private Sex sex;
    private String headName;// 如：default-1.jpg 或 c62556720383196b65fb812de9d14c57-head.jpg
    private String backgroundName;
    private boolean isFlyingShowLocation;
    private int like;
    private int amount;

    public OtherUser(String uid, String nickName, String email, String sign, String sex, String headName, String backgroundName, boolean isFlyingShowLocation, int like, int amount) {
        this.uid = uid;
        this.nickName = nickName;
        this.email = email;
        this.sign = sign;
        // Sex.newInstance expects the display text 男生 or 女生. Anything else, including "boy",
        // becomes unknown, and a null sex throws NullPointerException.
        this.sex = Sex.newInstance(sex);
        this.headName = headName;
        this.backgroundName = backgroundName;
        this.isFlyingShowLocation = isFlyingShowLocation;
        this.like = like;
        this.amount = amount;
    }

    /**
     * Short form: email and sex stay null, like and amount stay 0, and the location flag stays
     * false.
     */
    public OtherUser(String uid, String nickName, String sign, String headName, String backgroundName) {
        this.uid = uid;
        this.nickName = nickName;
        this.sign = sign;
        this.headName = headName;
        this.backgroundName = backgroundName;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getSign() {
        return sign;
    }

    public Sex getSex() {
        return sex;
    }

    public boolean isFlyingShowLocation() {
        return isFlyingShowLocation;
    }

    public int getLike() {
        return like;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * @return 头像如例如：assets://head/default-1.jpg
     * 非默认头像 需要从网络加载
     */
    public String getHeadUri() {
        return headName.contains("default") ? "assets://head/" + headName :
                Constant.getKeyUserHead(headName, true);
    }

    /**
     * @return 背景如例如：assets://background/default-1.jpg
     * 非默认背景 需要从网络加载
     */
    public String getBackgroundUri() {
        return backgroundName.contains("default") ? "assets://background/" + backgroundName :
                Constant.getKeyBackground(backgroundName, true);
    }

}
