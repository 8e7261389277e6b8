/*
 * A plain view that owns a MarqueeTextDrawer. It sizes the drawer on layout and hands its canvas
 * to drawText on each draw.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stub class with own Marqueetextdrawer for usage without mosaicview.
 */
public class MarqueeView extends View {

	public MarqueeTextDrawer marquee;
	private int left,top;

	public MarqueeView(Context context) {
		super(context);
		marquee=new MarqueeTextDrawer(context,this);
	}

	@Override
	public void onLayout(boolean changed,int l,int t,int r,int b) {
		super.onLayout(changed,l,t, r,b);
		left=l;
		top=t;
		int width=r-l;
		int height=b-t;
		if (width == 0 || height == 0) return;
		// The bounds are local to the view, starting at 0,0, because the canvas in onDraw is
		// already translated to the view. A zero-sized layout leaves the earlier bounds in place.
		marquee.setBounds(0,0,width,height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		marquee.drawText(canvas);
	}
}
