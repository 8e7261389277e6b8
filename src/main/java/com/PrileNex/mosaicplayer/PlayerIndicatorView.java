/*
 * Draws a row of five status icons, repeat, shuffle, equalizer, clef and reverb, each bright when
 * on and grayscale when off. Bitmaps are scaled to the view's height in loadBitmaps, which
 * onLayout runs whenever the size changes, and onDraw draws nothing until then. Shuffle and repeat
 * changes can animate. A temporary ImageView copy of the icon is added to the root view at the
 * origin, and onDraw leaves that icon out while it animates. When the animation ends, the matching
 * animation listener removes the copy and redraws.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class PlayerIndicatorView extends View {
    /**
     * Root-view coordinates of the icon row, used to place the animation overlays over the drawn
     * icons; set with setOrigin.
     */
    private int originX;
    private int originY;
    public boolean effectsEnabled;
    ImageView shuffleView;
    ImageView repeatView;
    private Bitmap repeatOneBitmap;
    private Bitmap repeatBitmap;
    private Bitmap repeatDimBitmap;
    private Bitmap shuffleBitmap;
    private Bitmap shuffleDimBitmap;
    private Bitmap equalizerBitmap;
    private Bitmap equalizerDimBitmap;
    private Bitmap clefBitmap;
    private Bitmap clefDimBitmap;
    private Bitmap reverbBitmap;
    private Bitmap reverbDimBitmap;
    ViewGroup rootView;
    /**
     * Horizontal step between icons, 1.5 times the scaled repeat icon width; every icon's x offset
     * derives from it.
     */
    private int iconSpacing = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * While true, onDraw skips that icon so only the animating overlay shows; the animation
     * listeners reset it.
     */
    boolean shuffleAnimating = false;
    boolean repeatAnimating = false;

    private Context context;
    /**
     * 0 shows the dim repeat icon, 1 the repeat icon and 2 the repeat-one icon.
     */
    private int repeatMode;
    private boolean shuffleOn;
    /**
     * These flags are read on each draw, but setting them does not call invalidate, so the caller
     * must trigger a redraw.
     */
    public boolean equalizerOn;
    public boolean clefOn;
    public boolean reverbOn;
    private boolean bitmapsLoaded;
    Paint paint;
    Rect rect;
    RectF rectF;

    public PlayerIndicatorView(Context context) {
        super(context);
        this.context = context;
        repeatMode = 0;
        shuffleOn = false;
        equalizerOn = false;
        clefOn = false;
        reverbOn = false;
        bitmapsLoaded = false;
        paint = new Paint();
        paint.setFilterBitmap(true);
        rect = new Rect();
        rectF = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Reloads only for a nonzero size that differs from the last one, so a relayout at the
        // same 300 by 40 size keeps the current bitmaps.
        if (width > 0 && height > 0 && (width != this.viewWidth || height != this.viewHeight)) {
            this.viewWidth = width;
            this.viewHeight = height;
            loadBitmaps();
        }
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void setShuffle(boolean on, boolean animate) {
        // Does nothing when the state is unchanged. The flag is cleared first, so without
        // animation the new icon is drawn at once.
        if (this.shuffleOn != on) {
            shuffleAnimating = false;
            this.shuffleOn = on;
            invalidate();
            if (animate && rootView != null) {
                shuffleAnimating = true;
                // A still-running overlay is reused: it gets the new image and a restarted
                // animation. The overlay is sized from shuffleBitmap, so loadBitmaps must have run
                // first.
                if (shuffleView == null) {
                    shuffleView = new ImageView(context);
                    // Offset by iconSpacing so the overlay covers the spot where onDraw draws the
                    // shuffle icon.
                    int left = originX + iconSpacing;
                    int top = originY;
                    shuffleView.layout(left, top, left + shuffleBitmap.getWidth(), top + shuffleBitmap.getHeight());
                    rootView.addView(shuffleView);
                }
                if (on) {
                    shuffleView.setImageBitmap(shuffleBitmap);
                } else {
                    shuffleView.setImageBitmap(shuffleDimBitmap);
                }
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.scalebtn);
                animation.setAnimationListener(new ShuffleAnimationListener(this));

                shuffleView.startAnimation(animation);
            }
        }
    }


    public void setRepeatMode(int mode, boolean animate) {
        if (repeatMode != mode) {
            repeatAnimating = false;
            repeatMode = mode;
            invalidate();

            if (animate && rootView != null) {
                // Chooses the icon the overlay shows for the new mode, using the same mapping as
                // onDraw.
                Bitmap bitmap = null;
                if (repeatMode == 0) {
                    bitmap = repeatDimBitmap;
                } else if (repeatMode == 1) {
                    bitmap = repeatBitmap;
                } else if (repeatMode == 2) {
                    bitmap = repeatOneBitmap;
                }

                repeatAnimating = true;

                if (repeatView == null) {
                    repeatView = new ImageView(context);
                    // Placed at the origin itself, matching the repeat icon's x of 0 in onDraw.
                    int left = originX;
                    int top = originY;
                    repeatView.layout(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
                    rootView.addView(repeatView);
                }

                repeatView.setImageBitmap(bitmap);

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.scalebtn);
                animation.setAnimationListener(new RepeatAnimationListener(this));

                repeatView.startAnimation(animation);
            }
        }
    }

    /**
     * Each icon is decoded and scaled to the view height with its aspect ratio kept: a 100 by 50
     * source in a 40-high view becomes 80 by 40. The bright versions of repeat, shuffle, reverb,
     * clef and equalizer also get a grayscale copy.
     */
    public void loadBitmaps() {
        bitmapsLoaded = true;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ind_repeat);
        int newHeight = viewHeight;
        repeatBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((float) newHeight / bitmap.getHeight())) * bitmap.getWidth()), getHeight(), true);
        repeatDimBitmap = toGrayscale(repeatBitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ind_repeatone);
        newHeight = getHeight();
        repeatOneBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((float) newHeight / bitmap.getHeight())) * bitmap.getWidth()), getHeight(), true);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ind_shuffle);
        newHeight = getHeight();
        shuffleBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((float) newHeight / bitmap.getHeight())) * bitmap.getWidth()), getHeight(), true);
        shuffleDimBitmap = toGrayscale(shuffleBitmap);


        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ind_reverb);
        newHeight = getHeight();
        reverbBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((float) newHeight / bitmap.getHeight())) * bitmap.getWidth()), getHeight(), true);
        reverbDimBitmap = toGrayscale(reverbBitmap);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clef);
        newHeight = getHeight();
        clefBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((((float) newHeight / bitmap.getHeight())) * bitmap.getWidth()), getHeight(), true);
        clefDimBitmap = toGrayscale(clefBitmap);

        // The equalizer icon is drawn one and a half times wider
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ind_eq);
        newHeight = getHeight();
        // Continuing the example, a 100 by 50 equalizer source becomes 120 by 40.
        equalizerBitmap = Bitmap.createScaledBitmap(bitmap, (int) (((float) newHeight / bitmap.getHeight()) * bitmap.getWidth() * 15.0f / 10.0f), getHeight(), true);
        equalizerDimBitmap = toGrayscale(equalizerBitmap);

        // A 40 by 40 repeat icon gives a spacing of 60.
        iconSpacing = (int) (repeatBitmap.getWidth() * 1.5f);
    }

    /**
     * Icons sit at x offsets of 0, 1, 2.1, 3.3 and 4.2 times iconSpacing, all at y 0. With a
     * spacing of 60 that gives 0, 60, 126, 198 and 252.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmapsLoaded) {
            if (!repeatAnimating) {
                if (repeatMode == 0) {
                    canvas.drawBitmap(repeatDimBitmap, 0, 0, paint);
                } else if (repeatMode == 1) {
                    canvas.drawBitmap(repeatBitmap, 0, 0, paint);
                }
                if (repeatMode == 2) {
                    canvas.drawBitmap(repeatOneBitmap, 0, 0, paint);
                }
            }
            if (!shuffleAnimating) {
                if (shuffleOn) {
                    canvas.drawBitmap(shuffleBitmap, iconSpacing, 0, paint);
                } else {
                    canvas.drawBitmap(shuffleDimBitmap, iconSpacing, 0, paint);
                }
            }
            // Equalizer, clef and reverb have no animation and are always drawn in their current
            // state.
            if (equalizerOn) {
                canvas.drawBitmap(equalizerBitmap, (iconSpacing * 21) / 10, 0, paint);
            } else {
                canvas.drawBitmap(equalizerDimBitmap, (iconSpacing * 21) / 10, 0, paint);
            }

            if (clefOn) {
                canvas.drawBitmap(clefBitmap, (iconSpacing * 33) / 10, 0, paint);
            } else {
                canvas.drawBitmap(clefDimBitmap, (iconSpacing * 33) / 10, 0, paint);
            }

            if (reverbOn) {
                canvas.drawBitmap(reverbBitmap, (iconSpacing * 42) / 10, 0, paint);
            } else {
                canvas.drawBitmap(reverbDimBitmap, (iconSpacing * 42) / 10, 0, paint);
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn with saturation set to 0 through a
     * color matrix; the source bitmap is only read.
     */
    public Bitmap toGrayscale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }
}
