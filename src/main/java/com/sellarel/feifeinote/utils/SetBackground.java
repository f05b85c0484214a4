/*
 * Sets a view's background drawable with setBackgroundDrawable, but only below API level 16; on 16
 * and above the helper does nothing.
 */
package com.sellarel.feifeinote.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class SetBackground {

		/** 
		 * Android2.x.x和3.0或以上版本的背景设置方法不同，这里只在版本小于16时使用setBackgroundDrawable方法
		 */  
		private void setBackgroundOfVersion(View view,Drawable drawable) {  
		    if (Build.VERSION.SDK_INT < 16) {  
		    	view.setBackgroundDrawable(drawable);  
		    }  
		}  
}
