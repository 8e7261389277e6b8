/*
 * Pops up the marker options menu above the cue toggle, with share, add and remove rows reported
 * to the owner's option listener as group 3.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class MarkerMenuClickListener implements View.OnClickListener {
    final PlayerView owner;

    MarkerMenuClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cueToggle.setEnabled(false);
        int left = owner.cueToggle.getLeft() + owner.anchorRect.left;
        int top = (owner.cueToggle.getTop() + owner.anchorRect.top);
        OptionsDialog menu = new OptionsDialog(owner.activity);
        menu.setListener(3, owner.optionSelectedListener);
        menu.setDismissListener(owner.dismissListener);
        menu.addItem(R.drawable.share, "Share");
        menu.addItem(R.drawable.pv_cue, "Add marker");
        menu.addItem(R.drawable.pl_om_trash, "Remove marker");
        // Both sizes come from the anchor width. An anchor 400 wide and 800 tall gives a 280 by
        // 180 menu whose top sits 180 + 4 pixels above the toggle's top.
        int width = (int) (owner.anchorRect.width() * 0.7f);
        int height = (int) (owner.anchorRect.width() * 0.45f);
        menu.layoutWindow(false, left, (top - height - (owner.anchorRect.height() / 200)), width, height, 0);
        menu.show();
    }
}
