package com.fensara.biblia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports its scrolling and scrolls to a text offset of its MyTextView.
 */
public class MyScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }
    }

    /**
     * Posted, so that it runs once the text just set is laid out.
     */
    public void scrollToSavedOffset(final float offset) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, (int) MyTextView.getScrollPositionForOffset((MyTextView) getChildAt(0), offset));
            }
        });
    }
}
