/*
 * An ImageButton with only the attribute constructor, so layouts can inflate it.
 */
package com.fensara.biblia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
