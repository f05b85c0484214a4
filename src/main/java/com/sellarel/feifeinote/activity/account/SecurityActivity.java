/*
 * Shows the account-security screen, which opens the password-change screen and lets the user
 * create or delete a privacy number code through a popup at the bottom. Each time the popup opens,
 * the presenter's isPrivacy() sets its title and the reset button, and it is checked again when a
 * code arrives to choose between cancelPrivacy and setPrivacy. The presenter answers through the
 * IprivacyOp callbacks, which close the loading dialog, show a toast, refresh the status label and
 * dismiss the popup. The status label is also refreshed on every resume, so a change made on the
 * reset screen shows on return.
 */
package com.sellarel.feifeinote.activity.account;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifeinote.customview.NumberCodeView;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.customview.Listbox;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.account.SecurityPresenter;
import com.sellarel.feifeinote.utils.CDBDialogLoading;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.EmptyView;
import com.sellarel.feifeinote.view.account.IprivacyOp;

public class SecurityActivity extends BaseActivity<EmptyView, SecurityPresenter> implements View.OnClickListener, IprivacyOp {
    private Listbox edit_Userpass;
    private RelativeLayout edit_Securitypass;

    /**
     * Inflated on the first tap of the privacy row and reused by later taps, while each tap wraps
     * it in a new PopupWindow.
     */
    private View numberView;
    /**
     * Set only by initPopupWindow, so it stays null until the privacy row is first tapped.
     */
    private PopupWindow popupWindow;
    private NumberCodeView mNumberCode;
    private TextView mPrivate;

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // mPresenter already exists here because BaseActivity.onCreate created and attached it
        // before returning.
        mPresenter.setPrivacyOpListener(this);

        initView();
    }

    private void initView() {
        initTitle();
        edit_Userpass = (Listbox) findViewById(R.id.id_security_Userpass);
        edit_Securitypass = (RelativeLayout) findViewById(R.id.id_security_Securitypass);

        edit_Userpass.setOnClickListener(this);
        edit_Securitypass.setOnClickListener(this);

        mPrivate = (TextView) findViewById(R.id.id_security_private);
        // Needs mPrivate found first, since setPrivateStatus writes straight into it.
        setPrivateStatus();

        // Kept for the lazy inflation of the code popup in onClick.
        mInflater = LayoutInflater.from(this);
    }

    private void initTitle() {
        TextView btn_left = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView btn_right = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);

        btn_left.setText(R.string.titlebar_back);
        btn_left.setTypeface(mTypeface);
        btn_right.setVisibility(View.INVISIBLE);

        title.setText("账户安全");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_security_Userpass:
                startActivity(new Intent(SecurityActivity.this, ModifyPasswordActivity.class));
                break;
            case R.id.id_security_Securitypass:
                if (numberView == null) {
                    numberView = mInflater.inflate(R.layout.verify_numbercode, null);
                }
                LinearLayout rl_titlebar_layout = (LinearLayout) numberView.findViewById(R.id.rl_titlebar_layout);
                // The header color is read from SkinManager on every open, so the reused view
                // follows a skin change made since it was inflated.
                rl_titlebar_layout.setBackgroundColor(SkinManager.getInstance().getColor());
                numberView.findViewById(R.id.tv_titlebar_left).setVisibility(View.INVISIBLE);
                TextView right = (TextView) numberView.findViewById(R.id.tv_titlebar_right);
                // The reset button shows only once a privacy code exists, and it leads to
                // ResetPrivacyActivity.
                if(mPresenter.isPrivacy()) {
                    right.setVisibility(View.VISIBLE);
                } else {
                    right.setVisibility(View.INVISIBLE);
                }
                right.setText("重置");
                right.setTextSize(16);

                mNumberCode = (NumberCodeView) numberView.findViewById(R.id.id_security_numberCode);
                // A new callback replaces the old one on every open, and it checks isPrivacy()
                // when the code is entered, not when the popup was opened.
                mNumberCode.setNumberCodeCallback(new NumberCodeView.OnInputNumberCodeCallback() {
                    @Override
                    public void onResult(String code) {
                        // The loading dialog stays until setPrivacy or cancelPrivacy below
                        // dismisses it.
                        CDBDialogLoading.showLoading(SecurityActivity.this);
                        if(mPresenter.isPrivacy()) {
                            mPresenter.cancelPrivacy(code);
                        } else {
                            mPresenter.setPrivacy(code);
                        }
                    }
                });
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first runs the dismiss listener, which clears the entered
                        // digits and restores the window alpha before the reset screen starts.
                        popupWindow.dismiss();
                        startActivity(new Intent(SecurityActivity.this, ResetPrivacyActivity.class));
                    }
                });

                if(mPresenter.isPrivacy()) {
                    ((TextView) numberView.findViewById(R.id.tv_titlebar_title)).setText("删除隐私 - 验证旧密码");
                } else {
                    ((TextView) numberView.findViewById(R.id.tv_titlebar_title)).setText("创建隐私 - 输入新密码");
                }
                initPopupWindow();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("onresume");
        setPrivateStatus();
    }

    @Override
    public SecurityPresenter initPresenter() {
        return new SecurityPresenter();
    }

    private void initPopupWindow(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 75% opacity while the popup is up, and the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.75f;
        getWindow().setAttributes(lp);

        popupWindow = new PopupWindow(numberView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus together with a background drawable lets the popup take input and close on a touch
        // outside it or on the back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupWindow_anim);
        popupWindow.showAtLocation(findViewById(R.id.id_security_layout), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the digits entered so the reused view starts empty when opened again.
                mNumberCode.restoreViews();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setPrivateStatus() {
        if(mPresenter.isPrivacy()) {
            mPrivate.setText("已创建");
        } else {
            mPrivate.setText("未创建");
        }
    }

    @Override
    public void setPrivacy(boolean status, String msg) {
        // Closes the loading dialog shown when the code was entered, and on failure shows the
        // presenter's message unchanged.
        CDBDialogLoading.dismiss();
        if(status) {
            T.showS(SecurityActivity.this, "成功创建隐私密码！");
            setPrivateStatus();
        } else {
            T.showS(SecurityActivity.this, msg);
        }
        // popupWindow is still null if no popup has been created yet.
        if(popupWindow!=null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void resetPrivacy(boolean status, String msg) {
    }

    @Override
    public void cancelPrivacy(boolean status, String msg) {
        // Same steps as setPrivacy: close the loading dialog, report the result, refresh the label
        // on success, then close the popup.
        CDBDialogLoading.dismiss();
        if(status) {
            T.showS(SecurityActivity.this, "成功删除隐私密码！");
            setPrivateStatus();
        } else {
            T.showS(SecurityActivity.this, msg);
        }
        if(popupWindow!=null) {
            popupWindow.dismiss();
        }
    }
}
