/*
 * Button subclass with only the constructor that layout inflation uses, and no added behavior.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的按钮
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
