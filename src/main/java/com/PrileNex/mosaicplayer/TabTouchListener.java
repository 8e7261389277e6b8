package com.PrileNex.mosaicplayer;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Gives the tab labels pressed feedback: white while held, black again after a cancel or a release
 * outside.
 */
public class TabTouchListener implements View.OnTouchListener {
    final PlayerView host;

    public TabTouchListener(PlayerView host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (host.isPlaylistEmpty()) {
            return false;
        }
        // Actions 0, 1 and 3 are down, up and cancel. Returning false lets the click listener
        // still fire.
        switch (event.getAction()) {
            case 0:
                ((TextView) v).setTextColor(-1);
                return false;
            case 1:
                // A release inside stays white. The tab switch animation turns the labels black
                // when it ends.
                Rect targetArea = new Rect(0, 0, v.getWidth(), v.getHeight());
                if (targetArea.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                // released outside the label: consume the event so no click fires
                ((TextView) v).setTextColor(-16777216);
                return true;
            case 3:
                ((TextView) v).setTextColor(-16777216);
                return false;
            default:
                return false;
        }
    }
}
