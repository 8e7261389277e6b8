/*
 * Gives PlayerView's tab labels a pressed look: white while held, and black again when the press
 * is cancelled or ends outside the label.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TabTouchListener implements View.OnTouchListener {
    final PlayerView host;

    public TabTouchListener(PlayerView host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With an empty playlist the label gets no highlight, matching TabClickListener, which
        // also ignores clicks then.
        if (host.isPlaylistEmpty()) {
            return false;
        }
        // Returning false lets the click listener still fire.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).setTextColor(Color.WHITE);
                return false;
            case MotionEvent.ACTION_UP:
                Rect targetArea = new Rect(0, 0, v.getWidth(), v.getHeight());
                if (targetArea.contains((int) event.getX(), (int) event.getY())) {
                    // The label stays white here; TabSwitchAnimationListener turns it black once
                    // the fade-out ends.
                    return false;
                }
                // released outside the label: consume the event so no click fires
                ((TextView) v).setTextColor(Color.BLACK);
                return true;
            case MotionEvent.ACTION_CANCEL:
                ((TextView) v).setTextColor(Color.BLACK);
                return false;
            default:
                return false;
        }
    }
}
