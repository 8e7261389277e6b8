package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Layout that holds a list of text tiles. Each tile's area can be cleared
 * with a fully transparent DST_IN paint before the tile's text is drawn
 * over it, and the view can hand over to another MosaicView with a
 * slide, fade and zoom animation.
 */
public class MosaicView extends LinearLayout {
	private Context context;
	private boolean enabled = false;
	private Paint paint;
	private ArrayList tiles;

	/** the next view to be animated in */
	private MosaicView target;
	
	/**
	 * Scratch rects reused on every draw, so drawing allocates no Rect per frame.
	 */
	private Rect srcRect;
	private Rect dstRect;

	/** Hides this view once its animation has finished */ 
	Animation.AnimationListener animationListener = new HideOnAnimationEnd(this); 
	
	public MosaicView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Initialize the view
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;

		// Fully transparent
		paint = new Paint();
		// Alpha 0 with DST_IN multiplies the destination alpha by zero, so a rect drawn with this
		// paint leaves those pixels transparent.
		paint.setAlpha(0);
		
		// Drawing with this paint clears the covered area of the view
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);

		tiles = new ArrayList();
		srcRect = new Rect();
		dstRect = new Rect();
		
		// A ViewGroup skips draw() by default; without this the tile text in draw() would never be
		// painted.
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		setDrawingCacheEnabled(false);
	}
	
	/**
	 *  Never intercepts touches, so they reach the child views
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * Adds a tile to be drawn by the mosaic view. Tiles are drawn
	 * in the order they are added
	 * @param tile
	 */
	public void addTile(MarqueeTextDrawer tile) {
		tiles.add(tile);
	}
	
	/**
	 * Slides this view out (or in, reversed) and zooms and fades
	 * the destination view in.
	 * @param animationTime total duration; each animation takes half of it
	 * @param reverse
	 * @param destView 
	 */
	public void animate(int animationTime, boolean reverse, MosaicView destView) {
		target = destView;
		// Forward plays slide_in_left backwards, so this view leaves to the left. Reverse plays
		// slide_out_right, so it leaves to the right.
		int animType = reverse ? android.R.anim.slide_out_right : android.R.anim.slide_in_left;
		Animation outAnimation = AnimationUtils.loadAnimation(context, animType);
		// Integer division drops a remainder: an animationTime of 501 gives 250 ms per animation.
		outAnimation.setDuration(animationTime / 2);

		// When this view's animation finishes, hide it
		outAnimation.setAnimationListener(animationListener);
		
		if (reverse) {
			startAnimation(outAnimation);
		} else {
			// Maps progress t to 1 - t, so slide_in_left runs from its end state back to its
			// start.
			outAnimation.setInterpolator(new SlideOutInterpolator(this));
			startAnimation(outAnimation);
		}

		// The incoming view will zoom and fade up in place
		AnimationSet inAnim = new AnimationSet(false);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(animationTime / 2);
		
		// Grows from nothing to full size about the view's own center (0.5, 0.5 relative to
		// itself).
		ScaleAnimation grow = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(animationTime / 2);

		inAnim.addAnimation(fadeIn);
		inAnim.addAnimation(grow);
		
		target.setVisibility(View.VISIBLE);
		target.startAnimation(inAnim);
		// target is only held for the length of this call.
		target = null;
	}

	/**
	 * Advances the scrolling of all tiles.
	 * @param redraw whether to invalidate the view if any tile is still scrolling
	 * @return true if any tile is still scrolling
	 */
	public boolean refreshTiles(boolean redraw) {
		boolean animating = false;
		
		// Don't bother animating if we are invisible
		if (getVisibility() == View.VISIBLE) {
			int count = tiles.size();
			for (int t = 0; t < count; t++) {
				MarqueeTextDrawer tile = (MarqueeTextDrawer) tiles.get(t);
				// Every tile is advanced, even after one has already reported that it is
				// scrolling.
				if (tile.advanceScroll()) {
					animating = true;
				}
			}
			
			if (animating && redraw) {
				invalidate();
			}
		}
		
		return animating;
	}

	/**
	 * Clears each tile's area and draws its text.
	 * @param canvas
	 * @param enableOptimization if true, only tiles that are still scrolling are drawn
	 */
	public void drawTiles(Canvas canvas, boolean enableOptimization) {
		int count = tiles.size();
		for (int t = 0; t < count; t++) {
			MarqueeTextDrawer tile = (MarqueeTextDrawer) tiles.get(t);
			// advanceScroll is only called here when enableOptimization is true, and that call
			// also moves the tile on.
			if (!enableOptimization || tile.advanceScroll()) {
				srcRect.set(tile.getVisibleRect());
				// Clears the tile's area so the new text is not drawn over the previous frame's
				// text.
				canvas.drawRect(srcRect, paint);
				tile.drawText(canvas);
			}
		}
	}
	
	/**
	 * Copies each tile's area of the bitmap onto the canvas, offset by
	 * this view's position.
	 */
	public void drawBitmapTiles(Canvas canvas, Bitmap backBuffer, Paint borderPaint) {
		int count = tiles.size();
		for (int t = 0; t < count; t++) {
			MarqueeTextDrawer tile = (MarqueeTextDrawer) tiles.get(t);
			srcRect.set(tile.getVisibleRect());
			dstRect.set(srcRect);
			// Shifts from view to parent coordinates: a tile at (10,0) in a view at left 100 lands
			// at (110,0).
			dstRect.offset(getLeft(), getTop());
			canvas.drawBitmap(backBuffer, srcRect, dstRect, borderPaint);
		}
	}

	/**
	 * Draws the view, and then draws the tiles' text on top
	 */
	@Override
	public void draw(Canvas canvas) {
		// Text is drawn after super.draw so it sits above the background and children.
		super.draw(canvas);
		int count = tiles.size();
		for (int t = 0; t < count; t++) {
			MarqueeTextDrawer tile = (MarqueeTextDrawer) tiles.get(t);
			tile.drawText(canvas);
		}
	}
}
