/*
 * Presents five font-color radio buttons and keeps one of them checked by unchecking the previous
 * choice itself. Position i pairs the drawable resId[i] with the color name key[i] from the
 * font_color_key string array. The constructor picks the starting position from the given color
 * name. Each newly checked button then clears the old one, records its own position and reports
 * its color name to the listener.
 */
package com.sellarel.feifeinote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.utils.L;

import java.util.Map;

public class FontColorAdapter extends BaseAdapter {

    private Context mContext;
    private Map<String, String> mFontColors;
    private LayoutInflater mInflater;
    private OnFontColorItemCheckedListener onFontColorItemCheckedListener;

    private int[] resId = {R.drawable.font_black_selector, R.drawable.font_blue_selector, R.drawable.font_orange_selector,
            R.drawable.font_green_selector, R.drawable.font_pink_selector};

    /**
     * Position of the currently checked color. It stays 0 when colorName matches no key, for
     * example when it is null or unknown.
     */
    private int tempCheckedId = 0;
    private String key[] = null;

    public FontColorAdapter(Context context, Map<String, String> map, String colorName) {
        mInflater = LayoutInflater.from(context);
        mFontColors = map;
        mContext = context;
        // The array must have at least as many entries as resId, since key[position] is read for
        // each of the five positions.
        key = mContext.getResources().getStringArray(R.array.font_color_key);
        L.i("adapter colorName = "+colorName);
        for (int i=0; i<key.length; i++){
            if (key[i].equals(colorName)){
                tempCheckedId = i;
                break;
            }
        }
        L.i("temp id = "+tempCheckedId);
    }

    public void setOnFontColorItemCheckedListener(OnFontColorItemCheckedListener onFontColorItemCheckedListener) {
        this.onFontColorItemCheckedListener = onFontColorItemCheckedListener;
    }

    @Override
    public int getCount() {
        return resId.length;
    }

    @Override
    public Object getItem(int position) {
        return resId[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static interface OnFontColorItemCheckedListener {
        void OnFontColorItemCheckedListener(String colorName);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.font_color_item, parent, false);
            holder.fontColorBtn = (RadioButton) convertView.findViewById(R.id.id_fontColor_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
//        如果选中了已选择字体色，就默认保持该功效
        if (position == tempCheckedId){
            // The check is set before this binding installs its listener, so the initial check on
            // a freshly inflated row reports nothing.
            holder.fontColorBtn.setChecked(true);
        }

        holder.fontColorBtn.setBackgroundResource(resId[position]);
        // Setting each button's view id to its position lets the listener find the previously
        // checked button with parent.findViewById(tempCheckedId).
        holder.fontColorBtn.setId(position);
//      如果选中了，就记录此状态，以便消除
        holder.fontColorBtn.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return; // 被消除的旧选中项不再上报
                L.i("position = "+position);
                L.i("tempCheckedId ="+tempCheckedId);
                L.i("buttonView = "+buttonView.getId());
//                进行消除之前选中的字体色
                RadioButton radioButton = (RadioButton)parent.findViewById(tempCheckedId);
                radioButton.setChecked(false);
                L.i("radiobutton ="+radioButton.getId());

//                  记录为本次选择项
                tempCheckedId = position ;
                if (onFontColorItemCheckedListener != null){
                    onFontColorItemCheckedListener.OnFontColorItemCheckedListener(key[position]);
                }
            }
        });
        return convertView;
    }

    class Holder {
        RadioButton fontColorBtn;
    }

}
