/*
 * Signed-in user's profile and note-display settings, extending the server result code. A status
 * field marks the user as NORMAL (has a token), VERIFY (profile known, no usable token) or LOGIN
 * (empty placeholder for nobody signed in). getToken hands out the token only in NORMAL, and
 * clearToken drops it and moves to VERIFY; setToken alone never changes status. Head and
 * background URIs resolve names containing "default" to bundled assets, and other names to local
 * files through UserResourceManager.
 */
package com.sellarel.feifeinote.bean.people;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.utils.UserResourceManager;

public class User extends ResultCode {

    /**
     * Status values held in status. Which constructor or method ran last decides which one
     * applies.
     */
    public static final int NORMAL = 1;
    public static final int LOGIN = 2;
    public static final int VERIFY = 3;
    private String uid;
    private String nickName;
    private String email;
    private String sign;
    private Sex sex;
    private int age;
    private String grade;
    private String headName;// 如：default-1.jpg 或 c62556720383196b65fb812de9d14c57-head.jpg
    private String backgroundName;
    private String privacyPassword;
    private String fontSize;
    private String fontColor;
    private String noteBackground;
    private boolean isCut;
    private boolean isFlyingShowLocation;
    private String listMode;
    private int like;
    private int amount;
    private Token token;

    /**
     * One of NORMAL, LOGIN or VERIFY. It gates getToken.
     */
    private int status;


    /**
     * create User with token
     */
    public User(String uid, String nickName, String email, String sign, String headName, String backgroundName, String grade, Sex sex, int age, String privacyPassword, String fontSize, String fontColor, String noteBackground, boolean isCut, boolean isFlyingShowLocation, String listMode, int like, int amount, Token token) {
        this.uid = uid;
        this.nickName = nickName;
        this.email = email;
        this.sign = sign;
        this.headName = headName;
        this.backgroundName = backgroundName;
        this.grade = grade;
        this.sex = sex;
        this.age = age;
        this.privacyPassword = privacyPassword;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.noteBackground = noteBackground;
        this.isCut = isCut;
        this.isFlyingShowLocation = isFlyingShowLocation;
        this.listMode = listMode;
        this.like = like;
        this.amount = amount;
        this.token = token;
        // Taking a token puts the user in NORMAL, even if the token passed is null.
        this.status = NORMAL;
    }

    /**
     * create verify user (without token)
     */
    public User(String uid, String nickName, String email, String sign, String headName, String backgroundName, String grade, Sex sex, int age, String privacyPassword, String fontSize, String fontColor, String noteBackground, boolean isCut, boolean isFlyingShowLocation, String listMode, int like, int amount) {
        this.uid = uid;
        this.nickName = nickName;
        this.email = email;
        this.sign = sign;
        this.headName = headName;
        this.backgroundName = backgroundName;
        this.grade = grade;
        this.sex = sex;
        this.age = age;
        this.privacyPassword = privacyPassword;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.noteBackground = noteBackground;
        this.isCut = isCut;
        this.isFlyingShowLocation = isFlyingShowLocation;
        this.listMode = listMode;
        this.like = like;
        this.amount = amount;
        // Without a token the user starts in VERIFY, so getToken returns null while the user stays
        // in that status.
        this.status = VERIFY;
    }

    //创建未登录用户
    private User(int status) {
        this.status = status;
    }

    /**
     * Returns a new placeholder in LOGIN status on each call.
     */
    public static User getUnLoginUser() {
        return new User(LOGIN);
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

    public String getHeadName() {
        return headName;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    /**
     * @return 头像如例如：assets://head/default-1.jpg 或 file://...（本地文件）
     */
    public String getHeadUri(Context context) {
        return headName.contains("default") ? "assets://head/" + headName : "file://" +
                UserResourceManager.getHeadOrBackgroundPath(context, headName);
    }

    /**
     * @return 背景如例如：assets://background/default-1.jpg 或 file://...（本地文件）
     */
    public String getBackgroundUri(Context context) {
        return backgroundName.contains("default") ? "assets://background/" + backgroundName :
                "file://" + UserResourceManager.getHeadOrBackgroundPath(context, backgroundName);
    }

    public String getGrade() {
        return grade;
    }

    public Sex getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getPrivacyPassword() {
        return privacyPassword;
    }

    /**
     * True only when a privacy password is set. Null and empty both count as none.
     */
    public boolean isPrivacy() {
        return !TextUtils.isEmpty(privacyPassword);
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getNoteBackground() {
        return noteBackground;
    }

    public boolean isCut() {
        return isCut;
    }

    /**
     * Returns 1 for true and 0 for false. isFlyingShowLocationInt works the same way.
     */
    public int isCutInt() {
        return isCut ? 1 : 0;
    }

    public boolean isFlyingShowLocation() {
        return isFlyingShowLocation;
    }

    public int isFlyingShowLocationInt() {
        return isFlyingShowLocation ? 1 : 0;
    }

    public String getListMode() {
        return listMode;
    }

    public Token getToken() {
        // Token is returned only in NORMAL status. In VERIFY or LOGIN this returns null, even if
        // setToken stored a token.
        return status == NORMAL ? token : null;
    }


    public int getLike() {
        return like;
    }

    public int getAmount() {
        return amount;
    }


    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setNoteBackground(String noteBackground) {
        this.noteBackground = noteBackground;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public void setFlyingShowLocation(boolean flyingShowLocation) {
        isFlyingShowLocation = flyingShowLocation;
    }


    /**
     * Stores the token without touching status, so getToken returns it only if the user is already
     * NORMAL.
     */
    public void setToken(Token token) {
        this.token = token;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }


    /**
     * 清空token
     */
    public void clearToken() {
        // Drops the token and moves to VERIFY, so getToken returns null afterward. This applies to
        // a LOGIN placeholder too.
        this.token = null;
        this.status = VERIFY;
    }

    public int getStatus() {
        return status;
    }
}
