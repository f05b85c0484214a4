/*
 * Shows a list of flying entries with pull-down refresh, pull-up loading and a carousel header of
 * top entries, all fed by FlyingsPresenter. The first refresh is lazy: onResume and
 * setUserVisibleHint both call showData, which asks the presenter only once the view exists and no
 * list has arrived yet. The presenter answers through the FlyingsView callbacks, which put the
 * list into flyingDatas and the adapter and clear the spinners. Tapping a row uses flyingDatas to
 * open the detail screen.
 */
package com.sellarel.feifeinote.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.FlyingDetailActivity;
import com.sellarel.feifeinote.adapter.FlyinglistAdapter;
import com.sellarel.feifeinote.adapter.LoopAdapter;
import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.customview.ListRefreshLayout;
import com.sellarel.feifeinote.presenter.FlyingsPresenter;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.FlyingsView;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 随笔片段
 */
public class FlyingFragment extends BaseFragment<FlyingsView, FlyingsPresenter>
        implements FlyingsView {

    /**
     * onCreateView inflates and builds the layout only while this is nonzero, and it starts at 1.
     */
    private int isFirst = 1;

    // View
    private View mView;
    private ListView mFlyingList;
    private LayoutInflater mInflater;
    private View mHeader;
    private ListRefreshLayout mPullLayout;
    private RelativeLayout mLoadFail;
    private RollPagerView flipper;

    // 数据
    private List<FlyingForList> flyingDatas;
    /**
     * setUserVisibleHint can run before onCreateView, so showData checks this flag to avoid
     * refreshing before the views and adapters exist.
     */
    private boolean isInit; //判断视图是否已初始化
    private LoopAdapter adapter;
    private FlyinglistAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public FlyingsPresenter initPresenter() {
        return new FlyingsPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when this is the page the user can see.
        if (getUserVisibleHint())
            showData();
        // Redraws the rows each time the fragment resumes, without fetching data again.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showData();
        }
    }

    /**
     * 数据
     */
    private void showData() {
        // For example, on the first visible call after onCreateView, flyingDatas is null and a
        // refresh starts. After refreshSuccess stores a list, later calls do nothing. After
        // refreshFail the list stays null, so the next call tries again.
        if (isInit && flyingDatas == null)
            mPresenter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isInit = true;
        if (isFirst != 0) {
            mView = inflater.inflate(R.layout.flyinglist_fragment, container,
                    false);
            // This inflater is used later for the list header.
            mInflater = LayoutInflater.from(getContext());
            initView();
        }
        return mView;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mLoadFail = (RelativeLayout) mView.findViewById(R.id.id_flyinglist_fail);
        // 图标
        TextView mIconView = (TextView) mView
                .findViewById(R.id.id_flyinglist_icon);
        mIconView.setTypeface(mTypeface);

        // 下拉刷新初始化
        mPullLayout = (ListRefreshLayout) mView
                .findViewById(R.id.id_pulllayout);
        mPullLayout.setColorSchemeColors(getResources().getColor(R.color.bg_pink), getResources().getColor(R.color.bg_blue));
        mPullLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
        // The spinner starts at 100 px and comes to rest at 200 px, with scaling enabled.
        mPullLayout.setProgressViewOffset(true, 100, 200);
        mPullLayout.setProgressViewEndTarget(true, 200);
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();//刷新
            }
        });

        // List加载
        mFlyingList = (ListView) mView.findViewById(R.id.id_flying_listView);
        // The adapter starts with an empty list and is filled only by refreshSuccess and
        // loadSuccess.
        mAdapter = new FlyinglistAdapter(getContext(), new ArrayList<FlyingForList>(0));
        mAdapter.setOnFlyingItemClickListener(new FlyinglistAdapter.OnFlyingItemClickListener() {
            @Override
            public void onClickItem(int position) {
                Intent intent = new Intent(getActivity(), FlyingDetailActivity.class);
                // The adapter only holds rows after a success callback, and that callback sets
                // flyingDatas first, so a tap always finds a list here. The chosen item is passed
                // under FLYING_DETAIL.
                intent.putExtra(FlyingDetailActivity.FLYING_DETAIL, flyingDatas.get(position));
                startActivity(intent);
            }
        });
        mFlyingList.setAdapter(mAdapter);

        // 添关头尾部
        initListHeader();
        initListFooter();

        // Shows the spinner right away. refreshSuccess or refreshFail turns it off.
        mPullLayout.setRefreshing(true);
    }

    /**
     * 初始化尾部
     */
    private void initListFooter() {
        // Pull-up loading calls the presenter's load. loadSuccess and loadFail end the loading
        // state.
        mPullLayout.addFooterView(R.layout.listview_footer);

        mPullLayout.setOnPullUpRefreshListener(new ListRefreshLayout.OnPullUpRefreshListener() {
            @Override
            public void setOnPullUpLoading() {
                mPresenter.load();
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initListHeader() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated against the list but not attached, then given explicit list layout params
        // below. The carousel height is set to half the screen width, so a 1080 px wide screen
        // gives 540 px.
        mHeader = mInflater.inflate(R.layout.flyinglist_header, mFlyingList, false);

        // 图片轮播
        flipper = (RollPagerView) mHeader
                .findViewById(R.id.id_flying_viewFlipper);
        // 估计图片高度
        flipper.getLayoutParams().height = ScreenUtils
                .getScreenWidth(getContext()) / 2;
        // 设置适配器
        adapter = new LoopAdapter(flipper, getContext());
        // Starts the carousel empty, so getRealCount is 0 until flyingTopSuccess supplies items.
        adapter.setFlyingTops(new ArrayList<FlyingTop>(0));
        flipper.setAdapter(adapter);
        // Starts the carousel's automatic paging.
        flipper.resume();

        mHeader.setLayoutParams(layoutParams);
        mFlyingList.addHeaderView(mHeader);

        // 加载数据
        mPresenter.loadFlyingTop();
    }

    @Override
    public void refreshSuccess(List<FlyingForList> flyings) {
        // An empty carousel means the earlier top-entry request has not filled it, so each
        // successful refresh asks for the top entries again.
        if (adapter.getRealCount() == 0)
            mPresenter.loadFlyingTop();//头部
        // Copies the list so the adapter and the click handler share this copy instead of the
        // presenter's list.
        flyingDatas = new ArrayList<>(flyings);
        mAdapter.updataFlyingDatas(flyingDatas);
        mAdapter.notifyDataSetChanged();
        mPullLayout.setRefreshing(false);
    }

    @Override
    public void refreshFail(String msg) {
        T.showS(getContext(), msg);
        mPullLayout.setRefreshing(false);
    }

    @Override
    public void loadSuccess(List<FlyingForList> flyings) {
        // Like refreshSuccess, this replaces the whole data set with the passed list rather than
        // appending to it.
        flyingDatas = new ArrayList<>(flyings);
        mAdapter.updataFlyingDatas(flyingDatas);
        mAdapter.notifyDataSetChanged();
        mPullLayout.setLoading(false);
    }

    @Override
    public void loadFail(String msg) {
        T.showS(getContext(), msg);
        mPullLayout.setLoading(false);
    }

    @Override
    public void flyingTopSuccess(List<FlyingTop> flyingTops) {
        adapter.setFlyingTops(flyingTops);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void flyingTopFail(String msg) {
        // Only a failed top-entry request shows the failure layout, and no method here hides it
        // again.
        mLoadFail.setVisibility(View.VISIBLE);
    }
}
