/*
 * Draws a five-star rating on a translucent rounded bar and lets the user set it by touching or
 * dragging across the stars. onLayout decides whether the star bitmaps fit the view height or must
 * be scaled, and fixes the star size and margin that both onDraw and the touch mapping use. A
 * touch sets the rating from its horizontal position, redraws, and tells the OnStarChangedListener
 * when the value changes. Both bitmaps must be set before anything but the background is drawn.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class StarRatingView extends View {
    private Bitmap emptyStar;
    private Bitmap fullStar;
    private Context context;
    private int value;
    private int starSize;
    private int starWidth;
    private Paint paint;
    private RectF bounds;
    private Rect drawRect;
    private final float spacingFactor;
    private int topOffset;
    private float starRadius;
    private int touchX;
    private ViewParent parentView;
    private OnStarChangedListener listener;
    private boolean compact;

    public StarRatingView(Context context) {
        super(context);
        this.spacingFactor = 1.3F;
        this.compact = false;
        this.context = context;
        value = 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        drawRect = new Rect();
    }

    public void setOnStarChangedListener(OnStarChangedListener newListener) {
        listener = newListener;
    }

    public void setBitmaps(Bitmap full, Bitmap empty) {
        fullStar = full;
        emptyStar = empty;
        if (emptyStar != null) {
            // The empty star's width plus 10% sets the slot size: a 40-pixel bitmap gives 44.
            starWidth = (int) (1.1f * emptyStar.getWidth());
            starSize = starWidth;
        }
    }

    public void setValue(int newValue) {
        // Values set here do not reach the listener; only touches notify it.
        value = newValue;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        compact = false;
        // stars taller than the view get scaled down
        if (starWidth > bottom - top) {
            compact = true;
            // For a 30-pixel-high view, a 44-pixel slot becomes compact with starSize 27.
            starSize = ((bottom - top) * 9) / 10;
        }
        // Integer division happens first: height 30 gives a corner radius of 6.
        starRadius = (float) ((bottom - top) / 5);
        bounds.set(0.0f, 0.0f, (float) ((right - left) + ((int) starRadius)), (float) (bottom - top));
        // Centres the stars vertically; height 30 and starSize 27 give a 1-pixel offset, which
        // onDraw also uses as the left margin.
        topOffset = (((int) bounds.height()) - starSize) / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(128, 30, 30, 30));
        canvas.drawRoundRect(bounds, starRadius, starRadius, paint);
        if (fullStar != null && emptyStar != null) {
            int x = topOffset;
            for (int i = 0; i < 5; i++) {
                Bitmap star = emptyStar;
                if (compact) {
                    drawRect.set(x, topOffset, starSize + x, topOffset + starSize);
                }
                paint.setFilterBitmap(compact);
                if (i < value) {
                    star = fullStar;
                }
                if (!compact) {
                    canvas.drawBitmap(star, (float) x, (float) topOffset, null);
                } else {
                    // Compact stars are scaled into drawRect; otherwise bitmaps are drawn at
                    // natural size.
                    canvas.drawBitmap(star, null, drawRect, null);
                }
                // Stars advance by 1.3 slot widths, truncated each step, so 27-pixel stars sit
                // about 35 pixels apart.
                x = (int) (((float) x) + (((float) starSize) * spacingFactor));
            }
        }
    }

    private void updateValueFromTouch() {
        int newValue;
        // Inverts onDraw's layout: with topOffset 1 and starSize 27, a touch at x 80 gives 1 +
        // (int)(79 / 35.1) = 3 stars. A touch left of the first star gives 0, and anything past
        // the fifth is capped at 5.
        int delta = touchX - topOffset;
        if (delta < 0) {
            newValue = 0;
        } else {
            newValue = 1 + ((int) (((float) delta) / (((float) starSize) * spacingFactor)));
        }
        if (newValue > 5) {
            newValue = 5;
        }
        // The listener fires only on a change, so a drag within one star sends one callback.
        if (value != newValue) {
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(value);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masks off the pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                parentView = getParent();
                if (parentView != null) {
                    // Stops a scrolling parent from taking over the drag while the finger moves
                    // across the stars.
                    parentView.requestDisallowInterceptTouchEvent(true);
                }
                updateValueFromTouch();
                break;
            case MotionEvent.ACTION_UP:
                if (parentView != null) {
                    parentView.requestDisallowInterceptTouchEvent(false);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                updateValueFromTouch();
                break;
        }
        // Returning true for every event keeps the move and up events coming to this view.
        return true;
    }
}
