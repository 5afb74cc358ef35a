/*
 * Moves the action bar up and the bottom text bar down together as the reading text scrolls, and
 * brings them back near the edges of the content. init must run for each screen before scroll
 * events arrive. It picks the bottom bar for the current controller and resets all the shared
 * static state. onScrollChanged accumulates the offset in transitionY, and show restores both bars
 * on demand.
 */
package com.fensara.biblia.utils.helpers;

import android.view.View;

import com.fensara.biblia.R;
import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.BreviaryController;
import com.fensara.biblia.controllers.PraysController;
import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.utils.views.MyActivity;

public class BarAnimationHelper {

    /**
     * Current bar offset in pixels, kept between 0 and twice barHeight. The bottom bar moves by
     * +transitionY and the action bar by -transitionY.
     */
    private static int transitionY;

    private static View actionBarView;

    private static View bottomBarView;

    /**
     * False when the screen has no known bottom bar or no action bar container. Every animation
     * path checks it.
     */
    private static boolean isOn;

    /**
     * Measured lazily from the bottom bar on the first scroll that moves. 0 means it has not been
     * measured yet, and show does nothing until then.
     */
    private static int barHeight;

    public static void init(MyActivity controller) {
        isOn = true;
        if (controller instanceof BreviaryController) {
            bottomBarView = controller.findViewById(R.id.breviary_text_bbar);
        } else if (controller instanceof BibleController) {
            bottomBarView = controller.findViewById(R.id.bible_text_bbar);
        } else if (controller instanceof ReadingsController) {
            bottomBarView = controller.findViewById(R.id.readings_text_bbar);
        } else if (controller instanceof PraysController) {
            bottomBarView = controller.findViewById(R.id.prays_text_bbar);
        } else {
            isOn = false;
        }
        transitionY = 0;
        barHeight = 0;
        actionBarView = controller.getActionBarContainer();
        if (actionBarView == null) {
            isOn = false;
        }
    }

    public static void show() {
        if (isOn && barHeight != 0) {
            int effectDuration = transitionY / barHeight * 200;
            // Animates both bars from their current offset back to rest, then clears the offset.
            bottomBarView.startAnimation(AnimationsHelper.getBarEdgeAnimation(transitionY, effectDuration));
            actionBarView.startAnimation(AnimationsHelper.getBarEdgeAnimation(-transitionY, effectDuration));
            transitionY = 0;
        }
    }

    public static void onScrollChanged(int scrollY, int scrollYOld, int scrollViewMaximumHeight) {
        float scrollDelta = (scrollYOld - scrollY);
        if (scrollDelta != 0 && isOn) {
            // The first scroll that moves only records the height and moves nothing.
            if (barHeight == 0) {
                barHeight = bottomBarView.getHeight();
            }
            else if (scrollY < (scrollViewMaximumHeight - barHeight) && scrollY > barHeight) {
                int y = transitionY;
                transitionY = (int) (y - scrollDelta);
                if (transitionY > barHeight * 2) {
                    transitionY = barHeight * 2;
                }
                if (transitionY < 0) {
                    transitionY = 0;
                }
                bottomBarView.startAnimation(AnimationsHelper.getBarMiddleAnimation(y, transitionY));
                actionBarView.startAnimation(AnimationsHelper.getBarMiddleAnimation(-y, -transitionY));
            }
            else if (transitionY > 0) {
                int effectDuration = transitionY / barHeight * 200;
                bottomBarView.startAnimation(AnimationsHelper.getBarEdgeAnimation(transitionY, effectDuration));
                actionBarView.startAnimation(AnimationsHelper.getBarEdgeAnimation(-transitionY, effectDuration));
                transitionY = 0;
            }
        }
    }

    public static float getTransitionY() {
        return transitionY;
    }

}
