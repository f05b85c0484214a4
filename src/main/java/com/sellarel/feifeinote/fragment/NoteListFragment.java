/*
 * Shows the stored notes in a two-column grid and reloads them from the presenter on every resume.
 * Tapping an ordinary note opens it through LookNotePresenter. Tapping a private note first opens
 * a bottom popup with a numeric code pad. The presenter checks the entered code, and the note
 * opens only when the check passes. While the popup is shown the activity is dimmed, and the
 * popup's dismiss listener restores it.
 */
package com.sellarel.feifeinote.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.feifeinote.customview.NumberCodeView;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.adapter.NotelistAdapterr;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.presenter.LookNotePresenter;
import com.sellarel.feifeinote.presenter.NoteListPresenter;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.NoteListView;

import java.util.List;

/**
 * 笔记列表
 */
public class NoteListFragment extends BaseFragment<NoteListView, NoteListPresenter>
        implements NoteListView {
    private static final String NOTE_ID = "note_id";
    // View
    private View mView;
    private RecyclerView mListView;
    private NotelistAdapterr mAdapter;
    private LayoutInflater mInflater;
    // 数据源
    private List<NoteForList> mAllNotes;
    // 输密码
    private PopupWindow popupWindow;
    private NumberCodeView mNumberCode;
    private View numberView;

    private BaseActivity mActivity;

    @Override
    public NoteListPresenter initPresenter() {
        return new NoteListPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // LookNotePresenter needs the host as a BaseActivity, so any other host type fails here
        // with a ClassCastException.
        mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.notelist_fragment, container, false);
        // The data must load before initView, because the adapter is built from mAllNotes.
        initDatas();
        initView();
        return mView;
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        mAllNotes = mPresenter.getAllNote(getActivity());
    }

    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        mListView = (RecyclerView) mView.findViewById(R.id.id_notelist);
        // The grid has two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mListView.setLayoutManager(gridLayoutManager);
        mAdapter = new NotelistAdapterr(getActivity(), mAllNotes);
        mAdapter.setmOnItemClickListener(new NotelistAdapterr.mItemClickListener() {
            @Override
            public void onItemClick(final int position, boolean isPrivacy) {
                L.i("是否加密 " + isPrivacy);
                // isPrivacy comes from the adapter for the tapped item.
                if (!isPrivacy)
                    LookNotePresenter.toLookNote(mActivity, mAllNotes.get(position));
                else {
                    // The code pad view is inflated once and reused on later taps, with its title
                    // bar and reset action hidden each time.
                    if (numberView == null) {
                        numberView = mInflater.inflate(R.layout.verify_numbercode, null);
                    }
                    numberView.findViewById(R.id.id_verify_titlebar).setVisibility(View.GONE);
                    TextView reset = (TextView) numberView.findViewById(R.id.tv_titlebar_right);
                    reset.setVisibility(View.GONE);

                    mNumberCode = (NumberCodeView) numberView.findViewById(R.id.id_security_numberCode);
                    // The callback is replaced on every tap so that it captures the current
                    // position.
                    mNumberCode.setNumberCodeCallback(new NumberCodeView.OnInputNumberCodeCallback() {
                        @Override
                        public void onResult(String code) {
                            //验证
                            if (mPresenter.verifyNotePrivacy(code)) {
                                // Dismissing first runs the dismiss listener, which resets the
                                // code view and restores the window alpha before the note opens.
                                popupWindow.dismiss();
                                LookNotePresenter.toLookNote(mActivity, mAllNotes.get(position));
                            } else
                                T.showS(getContext(), "隐私密码错误！");
                        }
                    });
                    // Each private-note tap builds a new PopupWindow around the same code pad
                    // view.
                    initPopupWindow();
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }


    private void initPopupWindow() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity to 0.75 alpha while the popup is shown, and onDismiss sets it
        // back to 1.
        lp.alpha = 0.75f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow = new PopupWindow(numberView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable together with focus lets a touch outside the popup or the back key
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupWindow_anim);
        // Shows the popup at the bottom of the note list layout at full width.
        popupWindow.showAtLocation((View) mView.findViewById(R.id.id_notelist_layout), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether after a correct code or an outside touch, so the
                // pad is reset before its next use.
                mNumberCode.restoreViews();
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the notes on each resume. The adapter check skips the update if the view has not
        // been built yet.
        initDatas();
        if (mAdapter != null) {
            mAdapter.setDatas(mAllNotes);
            mAdapter.notifyDataSetChanged();
        }
    }
}
