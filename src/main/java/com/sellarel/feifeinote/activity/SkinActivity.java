/*
 * Lists the skins returned by SkinPresenter in a ListView and shows a mark on the selected one.
 * Tapping a row asks the presenter to switch to that skin, then reloads the list from the
 * presenter and refreshes the adapter so the mark moves. The title bar's left text closes the
 * screen.
 */
package com.sellarel.feifeinote.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.Skin;
import com.sellarel.feifeinote.presenter.SkinPresenter;
import com.sellarel.feifeinote.view.SkinView;

import java.util.List;

/**
 * 皮肤Activity
 */
public class SkinActivity extends BaseActivity<SkinView, SkinPresenter> implements SkinView {

    private List<Skin> mSkins;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        initTitle();
        mSkins = mPresenter.getSkins();
        // The adapter reads the mSkins field on every call instead of keeping its own copy, so
        // reassigning mSkins in the click handler is picked up by notifyDataSetChanged.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mSkins.size();
            }

            @Override
            public Object getItem(int position) {
                return mSkins.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, but all three children are reset on every call, so a reused
                // row never keeps another skin's mark.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.skin_list_item, parent, false);
                }
                Skin skin = mSkins.get(position);
                ((ImageView) convertView.findViewById(R.id.id_skin_icon)).setImageResource(skin.getIcon());
                ((TextView) convertView.findViewById(R.id.id_skin_name)).setText(skin.getName());
                // INVISIBLE rather than GONE keeps the mark's space, so a row is laid out the same
                // whether it is selected or not.
                convertView.findViewById(R.id.id_skin_selected).setVisibility(skin.isSelected() ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.id_skin_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.changeSkin(mSkins.get(position).getSkinName());
                // Skin has no setter for selected, so a fresh list from the presenter is what
                // moves the mark.
                mSkins = mPresenter.getSkins();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public SkinPresenter initPresenter() {
        return new SkinPresenter();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        TextView left = (TextView) findViewById(R.id.tv_titlebar_left);
        title.setText("皮肤");
        left.setText(R.string.titlebar_back);
        left.setTypeface(mTypeface);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
