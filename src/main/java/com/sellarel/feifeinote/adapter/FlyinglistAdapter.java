/*
 * Feeds an AdapterView with FlyingForList posts, one row each, showing the decoded preview text,
 * the author's nickname and head image, a time label and a like count. A tap on a row reports its
 * position to an optional listener. Rows are recycled through a holder kept in the view's tag. The
 * head image is loaded asynchronously by the shared Universal Image Loader instance, using the
 * options from UILUtils.flyingUserHead(). The list can be swapped with updataFlyingDatas, which
 * sends no change notification itself.
 */
package com.sellarel.feifeinote.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.utils.DecodeNoteResource;
import com.sellarel.feifeinote.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FlyinglistAdapter extends BaseAdapter {

    private List<FlyingForList> datas;
    private Context mContext;
    /**
     * Holds only the item of the most recent getView call, and each getView overwrites it before
     * reading any of its fields.
     */
    private FlyingForList flyingNote;
    private LayoutInflater mInflater;
    private Typeface mTypeface;
    private ImageLoader imageLoader;

    private OnFlyingItemClickListener listener;

    public void setOnFlyingItemClickListener(OnFlyingItemClickListener listener) {
        this.listener = listener;
    }

    public FlyinglistAdapter(Context context, List<FlyingForList> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The icon font is loaded from assets once per adapter and applied to the like icon of
        // every row.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        this.datas = datas;
        imageLoader = ImageLoader.getInstance();
        L.i("datas size = "+datas.size());
    }

    /**
     * Replaces the backing list without notifying observers, so the rows change only after
     * notifyDataSetChanged or a new layout pass.
     */
    public void updataFlyingDatas(List<FlyingForList> datas){
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int currentPosition, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        this.flyingNote = datas.get(currentPosition);
        // With no recycled row, a new row and holder are built. Otherwise the saved holder is
        // reused, and every field below is overwritten because it still shows an earlier item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.flying_list_item, parent, false);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.mFlyZan.setTypeface(mTypeface);
        hodler.mFlyContent.setText(DecodeNoteResource.decodeContentToString(flyingNote.getPreviewContent()));
        // The listener captures this row's position rather than flyingNote, because flyingNote is
        // replaced on every later getView call.
        hodler.mFlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClickItem(currentPosition);
                }
            }
        });
        hodler.mFlyNickName.setText(flyingNote.getUser().getNickName());
        hodler.mFlyTime.setText(flyingNote.human());
        hodler.mFlyZanCount.setText(String.valueOf(flyingNote.getLike()));

        imageLoader.displayImage(flyingNote.getUser().getHeadUri(), hodler.mFlyhead, UILUtils.flyingUserHead());
        return convertView;
    }

    private class ViewHodler{
        ImageView mFlyhead;
        TextView mFlyNickName;
        TextView mFlyContent;
        TextView mFlyTime;
        TextView mFlyZan;
        TextView mFlyZanCount;
        LinearLayout mFlyLayout;

        /**
         * Every lookup expects its id to exist in flying_list_item, and mFlyLayout is the area
         * that receives row taps.
         */
        public ViewHodler(View convertView) {
            mFlyLayout = (LinearLayout) convertView.findViewById(R.id.id_flying_layout);
            mFlyhead = (ImageView) convertView.findViewById(R.id.id_flying_head);
            mFlyNickName = (TextView) convertView.findViewById(R.id.id_flying_nickName);
            mFlyContent = (TextView) convertView.findViewById(R.id.id_flying_content);
            mFlyTime = (TextView) convertView.findViewById(R.id.id_flying_time);
            mFlyZan = (TextView) convertView.findViewById(R.id.id_flying_zan);
            mFlyZanCount = (TextView) convertView.findViewById(R.id.id_flying_zanCount);
        }
    }

    public interface OnFlyingItemClickListener{
        public void onClickItem(int position);
    }
}
