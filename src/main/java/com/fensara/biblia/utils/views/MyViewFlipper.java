/*
 * A ViewFlipper with only the attribute constructor, so layouts can inflate it.
 */
package com.fensara.biblia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
