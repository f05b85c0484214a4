/*
 * Builds a single settings-style row in code from XML attributes: an icon-font glyph on the left,
 * a label right of it, and another glyph pinned to the right edge. The constructor reads the
 * styled attributes and creates three TextViews. It applies one color and one pixel size to all
 * three, then adds them with RelativeLayout rules, all vertically centered. The public setters
 * change text, color or size after creation.
 */
package com.sellarel.feifeinote.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;

public class Listbox extends RelativeLayout {
    private TextView mText;
    private TextView mLeftIcon;

    private
    TextView mRightIcon;
    private LayoutParams mParams;

    /**
     * Default text size in sp, used when listbox_size is not set in XML.
     */
    private static int DEFAULT_SIZE = 15;

    public Listbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each side uses its own font from assets: the left glyph uses iconfont.ttf, the right
        // glyph uses mmcc.ttf; both are loaded on every construction.
        Typeface mmcc_IconFont = Typeface.createFromAsset(context.getAssets(),"iconfont/mmcc.ttf");
        Typeface fei_IconFont = Typeface.createFromAsset(context.getAssets(),"iconfont/iconfont.ttf");

        // 获取定义的属性值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Listbox);
        String content = a.getString(R.styleable.Listbox_listbox_content);// 获取string的attribute值
        String iconText = a.getString(R.styleable.Listbox_listbox_icon);
        String leftIconText = a.getString(R.styleable.Listbox_listbox_leftIcon);
        int textColor = a.getColor(R.styleable.Listbox_listbox_textColor,getResources().getColor(R.color.black));// 获取color的attribute值
        // getDimensionPixelSize returns pixels, so the 15 sp default is converted to pixels too;
        // with a scaled density of 2 it becomes 30 px.
        int size = a.getDimensionPixelSize(R.styleable.Listbox_listbox_size, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_SIZE, getResources().getDisplayMetrics()));// 获取dimension的attribute值，单位px

        a.recycle();// 使用完释放一下资源

        mText = new TextView(context);
        mLeftIcon = new TextView(context);
        // The left icon needs an id so the label's RIGHT_OF rule can refer to it.
        mLeftIcon.setId(R.id.listbox_left_id);
        mRightIcon = new TextView(context);
        mLeftIcon.setTypeface(fei_IconFont);
        mRightIcon.setTypeface(mmcc_IconFont);

        // Color and size are set on all three children before text, and before they are added to
        // the layout.
        setTextColor(textColor);
        setTextSize(size);

        setText(content);
        setLeftIconText(leftIconText);
        setIconText(iconText);

        // Each child gets its own new LayoutParams, because the rules are stored in the params
        // object and a shared one would give every child the same rules.
        mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(mLeftIcon,mParams);

        mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Places the label directly after the left icon rather than at the parent's left edge.
        mParams.addRule(RelativeLayout.RIGHT_OF,R.id.listbox_left_id);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(mText,mParams);

        mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        addView(mRightIcon,mParams);
    }

    public void setText(String content)
    {
        mText.setText(content);
    }

    public void setIconText(String IconText)
    {
        mRightIcon.setText(IconText);
    }

    public void setTextSize(int size)
    {
        // Pixel units are used because the size has already been resolved to pixels; passing it as
        // sp would scale it a second time.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mRightIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mLeftIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int textColor)
    {
        mText.setTextColor(textColor);
        mRightIcon.setTextColor(textColor);
        mLeftIcon.setTextColor(textColor);
    }

    public void setLeftIconText(String leftIconText) {
        mLeftIcon.setText(leftIconText);
    }
}
