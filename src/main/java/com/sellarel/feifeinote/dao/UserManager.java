/*
 * Stores the signed-in user as a row of the users table and rebuilds a User object from it. It is
 * a process-wide singleton: init must run with a Context before getInstance, which returns null
 * until then, and NotesManager.getNotes depends on it. readUser takes the newest row and uses its
 * status column to choose which kind of User to build. saveUser inserts when the table is empty
 * and otherwise overwrites in place. Boolean settings are stored as 1 or 0, and a user without a
 * token is written with a new Token in its place.
 */
package com.sellarel.feifeinote.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.Token;
import com.sellarel.feifeinote.bean.people.User;

public class UserManager {

    /**
     * Created once by init; later init calls keep the first instance and ignore their Context.
     */
    private static UserManager mInstance;
    private SQLiteDatabase db;

    private UserManager(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new UserManager(context);
        }
    }

    public static UserManager getInstance() {
        return mInstance;
    }

    /**
     * 获取user
     */
    public User readUser() {
        User user;
        // Only the row with the highest id is read, so if several exist the latest insert wins.
        Cursor c = db.rawQuery("SELECT * FROM users ORDER BY id DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            String uid = c.getString(c.getColumnIndex("uid"));
            String nickName = c.getString(c.getColumnIndex("nickname"));
            String email = c.getString(c.getColumnIndex("email"));
            String sign = c.getString(c.getColumnIndex("sign"));
            String head = c.getString(c.getColumnIndex("head"));
            String background = c.getString(c.getColumnIndex("background"));
            String grade = c.getString(c.getColumnIndex("grade"));
            Sex sex = Sex.newInstance(c.getString(c.getColumnIndex("sex")));
            int age = c.getInt(c.getColumnIndex("age"));
            String privacyPassword = c.getString(c.getColumnIndex("privacy_password"));
            String fontSize = c.getString(c.getColumnIndex("font_size"));
            String fontColor = c.getString(c.getColumnIndex("font_color"));
            String noteBackground = c.getString(c.getColumnIndex("note_background"));
            // is_cut and is_flying_show_location count as true only when stored as exactly 1.
            boolean isCut = false;
            if (c.getInt(c.getColumnIndex("is_cut")) == 1) {
                isCut = true;
            }
            boolean isFlyingShowLocation = false;
            if (c.getInt(c.getColumnIndex("is_flying_show_location")) == 1) {
                isFlyingShowLocation = true;
            }
            String listMode = c.getString(c.getColumnIndex("list_mode"));
            int flyingLike = c.getInt(c.getColumnIndex("flying_like"));
            int flyingAmount = c.getInt(c.getColumnIndex("flying_amount"));
            String token = c.getString(c.getColumnIndex("token_str"));
            String createdAt = c.getString(c.getColumnIndex("token_created_at"));
            String expiredAt = c.getString(c.getColumnIndex("token_expired_at"));
            int status = c.getInt(c.getColumnIndex("status"));
            // NORMAL users get a Token built from the three token columns, VERIFY users are built
            // without one, and any other status, like an empty table, yields the un-login user.
            switch (status) {
                case User.NORMAL:
                    Token tk = new Token(token, createdAt, expiredAt);
                    user = new User(uid, nickName, email, sign, head, background, grade, sex, age, privacyPassword,
                        fontSize,
                        fontColor,
                        noteBackground,
                        isCut,
                        isFlyingShowLocation,
                        listMode,
                        flyingLike,
                        flyingAmount,
                        tk
                    );
                    break;
                case User.VERIFY:
                    user = new User(uid, nickName, email, sign, head, background, grade, sex, age, privacyPassword,
                        fontSize,
                        fontColor,
                        noteBackground,
                        isCut,
                        isFlyingShowLocation,
                        listMode,
                        flyingLike,
                        flyingAmount
                    );
                    break;
                default:
                    user = User.getUnLoginUser();
                    break;
            }
        } else {
            user = User.getUnLoginUser();
        }
        c.close();
        return user;
    }

    /**
     * 添加用户
     */
    public void addUser(User user) {
        // A null token becomes a new Token so the three token columns still get values from its
        // getters.
        Token token = user.getToken() == null ? new Token() : user.getToken();
        // The 22 values follow the column order after the auto id, ending with status; keep them
        // in step with the table and with the update in saveUser.
        db.execSQL(
            "INSERT INTO users VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[]{
                user.getUid(),
                user.getNickName(),
                user.getEmail(),
                user.getSign(),
                user.getHeadName(),
                user.getBackgroundName(),
                user.getGrade(),
                user.getSex().toString(),
                user.getAge(),
                user.getPrivacyPassword(),
                user.getFontSize(),
                user.getFontColor(),
                user.getNoteBackground(),
                user.isCutInt(),
                user.isFlyingShowLocationInt(),
                user.getListMode(),
                user.getLike(),
                user.getAmount(),
                token.getTokenStr(),
                token.getCreatedAt(),
                token.getExpiredAt(),
                user.getStatus()
            }
        );
    }

    /**
     * 保存用户
     */
    public void saveUser(User user) {
        // Chooses insert or update only by whether any users row exists.
        if (!hasUser()) {
            addUser(user);
        } else {
            Token token;
            if (user.getToken() == null) {
                token = new Token();
            } else {
                token = user.getToken();
            }
            // The update has no where clause, so it rewrites every row in users with these values.
            db.execSQL(
                "update users set uid = ? , nickname = ? , email = ? , sign = ? , head = ? , background = ? , grade = ? , sex = ? , age = ? , privacy_password = ? , font_size = ? , font_color = ? , note_background = ? , is_cut = ? , is_flying_show_location = ? , list_mode = ? , flying_like = ? , flying_amount = ? , token_str = ? , token_created_at = ? , token_expired_at = ? , status = ?",
                new Object[]{
                    user.getUid(),
                    user.getNickName(),
                    user.getEmail(),
                    user.getSign(),
                    user.getHeadName(),
                    user.getBackgroundName(),
                    user.getGrade(),
                    user.getSex().toString(),
                    user.getAge(),
                    user.getPrivacyPassword(),
                    user.getFontSize(),
                    user.getFontColor(),
                    user.getNoteBackground(),
                    user.isCutInt(),
                    user.isFlyingShowLocationInt(),
                    user.getListMode(),
                    user.getLike(),
                    user.getAmount(),
                    token.getTokenStr(),
                    token.getCreatedAt(),
                    token.getExpiredAt(),
                    user.getStatus()
                }
            );
        }
    }

    public boolean hasUser() {
        // LIMIT 1 caps the count at 1, so this only tells whether the table is empty.
        Cursor c = db.rawQuery("SELECT * FROM users ORDER BY id DESC LIMIT 1", null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * 清除用户信息：
     */
    public void clearUser() {
        db.execSQL("delete from users");
        // Also sets the users counter in sqlite_sequence back to 0, so the next AUTOINCREMENT id
        // is 1.
        db.execSQL("update sqlite_sequence SET seq = 0 where name ='users'");
    }
}
