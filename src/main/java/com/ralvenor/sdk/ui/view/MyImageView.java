/*
 * ImageView subclass with only the constructor that layout inflation uses, and no added behavior.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中使用的图片控件
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
