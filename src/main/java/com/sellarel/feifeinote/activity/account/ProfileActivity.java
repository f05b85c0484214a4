/*
 * Edits the stored user's profile. The User read from UserManager in onCreate fills the email
 * (display only), nickname, signature, age and sex controls. The save button gathers them and
 * calls ProfilePresenter.modifyProfile; updateSuccess closes the screen and updateFail shows the
 * message. The sex radio labels are set from the Sex constants' toString and turned back into Sex
 * values with Sex.newInstance on save, so those two must round-trip.
 */
package com.sellarel.feifeinote.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.presenter.account.ProfilePresenter;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.account.ProfileView;

public class ProfileActivity extends BaseActivity<ProfileView, ProfilePresenter> implements ProfileView {
    private TextView text_email;
    private EditText edit_name;
    private EditText edit_sign;
    private EditText edit_age;
    private RadioGroup edit_sex;
    private RadioButton manButton;
    private RadioButton wmanButton;
    private RadioButton secretButton;
    private TextView edit_sign_total;
    private User user;
    /**
     * Sex chosen at save time; stays null until the first save press.
     */
    private Sex mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must run before initView, which reads every field from user; a null user would throw
        // NullPointerException there.
        user = UserManager.getInstance().readUser();
        initView();
    }

    @Override
    public ProfilePresenter initPresenter() {
        return new ProfilePresenter();
    }

    private void initView() {
        initTitle();
        //获取控件
        text_email = (TextView) findViewById(R.id.id_text_email);
        text_email.setText(user.getEmail());
        edit_name = (EditText) findViewById(R.id.id_edit_name);
        edit_name.setText(user.getNickName());
        edit_sign = (EditText) findViewById(R.id.id_edit_sign);
        edit_sign.setText(user.getSign());
        edit_age = (EditText) findViewById(R.id.id_edit_age);
        // Age is shown as text and later sent back as text, with no parsing on this screen.
        edit_age.setText(String.valueOf(user.getAge()));
        edit_sex = (RadioGroup) findViewById(R.id.id_edit_sex);
        //添加一个签名长度显示textview
        edit_sign_total = (TextView) findViewById(R.id.id_sigin_total);
        // The remaining count is 35 minus the signature length: a 10-character signature shows 25,
        // and text over 35 characters gives a negative number such as -5 for 40.
        edit_sign_total.setText("还可输入" + String.valueOf(35 - edit_sign.length()) + "字");
        edit_sign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //是每一次改变都会调用的
                edit_sign_total.setText("还可输入" + String.valueOf(35 - charSequence.length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        manButton = (RadioButton) findViewById(R.id.id_edit_sex_man);
        wmanButton = (RadioButton) findViewById(R.id.id_edit_sex_wonman);
        secretButton = (RadioButton) findViewById(R.id.id_edit_sex_none);
        // The labels come from the Sex constants so the save handler can map the checked label
        // back with Sex.newInstance.
        manButton.setText(Sex.boy.toString());
        wmanButton.setText(Sex.girl.toString());
        secretButton.setText(Sex.unknown.toString());

        // Sex values other than boy and girl select the third button; a null sex would throw
        // NullPointerException in the switch.
        switch (user.getSex()) {
            case boy:
                edit_sex.check(R.id.id_edit_sex_man);
                break;
            case girl:
                edit_sex.check(R.id.id_edit_sex_wonman);
                break;
            default:
                edit_sex.check(R.id.id_edit_sex_none);
                break;
        }
    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        btn_left.setTypeface(mTypeface);
        btn_right.setText("保存");
        btn_right.setTextSize(18);
        title.setText("修改资料");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据id获取性别
                switch (edit_sex.getCheckedRadioButtonId()) {
                    case R.id.id_edit_sex_man:
                        mSex = Sex.newInstance(manButton.getText().toString());
                        break;
                    case R.id.id_edit_sex_wonman:
                        mSex = Sex.newInstance(wmanButton.getText().toString());
                        break;
                    case R.id.id_edit_sex_none:
                        mSex = Sex.newInstance(secretButton.getText().toString());
                        break;
                }

                // Every field except sex is sent as raw text, with no validation here.
                mPresenter.modifyProfile(ProfileActivity.this, edit_name.getText().toString(), edit_age.getText().toString(), mSex,
                        edit_sign.getText().toString());
            }
        });
    }

    @Override
    public void updateSuccess() {
        // Success closes the screen without a toast; on failure the screen stays open with the
        // message shown.
        finish();
    }

    @Override
    public void updateFail(String msg) {
        T.showS(this, msg);
    }
}
