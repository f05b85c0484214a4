/*
 * Shows a map of named bitmaps in a RecyclerView, one image per item, and reports the tapped
 * image's key and bitmap to an optional listener. The constructor copies the map's keys once into
 * an array that maps each adapter position to a key. Binding and clicks both look the bitmap up
 * through that array, so the map must not gain or lose entries after construction.
 */
package com.sellarel.feifeinote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ScreenUtils;

import java.util.Iterator;
import java.util.Map;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.MyViewHolder> {

    private Context mContext;
    private Map<String, Bitmap> mImages;
    private LayoutInflater mInflater;
    private LinearLayout mLinearLayout;
    private OnItemClickListener onItemClickListener;
    private Iterator iterator;
    /**
     * Position-to-key table, where imgName[i] is the key shown at adapter position i; it is filled
     * once and never rebuilt.
     */
    private Object imgName[];


    public BackgroundAdapter(Context context, Map<String, Bitmap> images) {
        mContext = context;
        mImages = images;
        mInflater = LayoutInflater.from(mContext);
        // Key order is whatever the map's iterator yields, such as insertion order for a
        // LinkedHashMap and no fixed order for a HashMap.
        iterator = mImages.keySet().iterator();
        imgName = new Object[mImages.size()];

        int count = 0;
        while (iterator.hasNext()) {
            imgName[count] = iterator.next();
            count++;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = mInflater.inflate(R.layout.editbg_item, parent, false);
        mLinearLayout = (LinearLayout)viewItem.findViewById(R.id.id_bg_layout);
        ImageView imageView = (ImageView)viewItem.findViewById(R.id.id_bg_items);
        // Each item is sized to a third of the screen width and height that ScreenUtils reports,
        // so a 1080-pixel-wide screen gives 360-pixel-wide items.
        imageView.getLayoutParams().width = ScreenUtils.getScreenWidth(mContext)/3;
        imageView.getLayoutParams().height = ScreenUtils.getScreenHeight(mContext)/3;
        MyViewHolder viewHolder = new MyViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        L.i("Tag","imgName = "+imgName[position]+" imgSize="+imgName.length+" value="+mImages.get(imgName[position]));
        holder.mImageView.setImageBitmap(mImages.get(imgName[position]));
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key and bitmap are looked up again at click time through the captured
                // position, and without a listener the tap does nothing.
                if (onItemClickListener != null)
                    onItemClickListener.OnItemClick(imgName[position], mImages.get(imgName[position]));
            }
        });
    }


    @Override
    public int getItemCount() {
        return mImages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.id_bg_items);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(Object imgName, Bitmap bitmap);
    }
}
