/*
 * Draws album artwork stretched to the view's bounds, can pass it through a renderer first and can
 * cross-fade between images. A bitmap either arrives through setBitmap and is held weakly, or
 * onDraw asks the app's artwork provider for one sized to the view, answered through
 * imageCallback. The received bitmap is processed on the first draw and cached weakly in
 * processedBitmapRef. Layout changes, setArtwork and refresh drop both references, so the next
 * draw processes or requests again. A fade draws the old image from the offscreen fadeBitmap with
 * falling alpha while fadingBitmap rises, invalidating each frame until fadeDuration has passed.
 */
package com.PrileNex.artworkprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.PrileNex.mosaicplayer.AppController;

import java.lang.ref.WeakReference;

public class ArtworkView extends View {
    protected static final String TAG = ArtworkView.class.getSimpleName();

    private AppController playerManager;

    private ArtworkRenderer processListener;
    private ArtworkDrawer drawListener;
    /**
     * -1 leaves upscaling to the app preference; setStretchMode sets 1 to allow it and 0 to forbid
     * it.
     */
    private int stretchMode;

    Rect bounds;
    private Rect scratchRect;
    private RectF destRect;

    private Paint paint;

    /**
     * Weak references, so a cleared reference is treated the same as no bitmap and causes
     * reprocessing or a new request.
     */
    WeakReference receivedBitmapRef;

    String artistName;
    String albumName;
    private long albumId;
    boolean loading;
    final boolean hasPendingArtwork = false;
    /**
     * The image fading in; at the end of a fade it is copied into fadeBitmap and cleared.
     */
    Bitmap fadingBitmap;

    private WeakReference processedBitmapRef;
    private boolean hasProcessBitmap;
    /**
     * Reusable target for drawOverlay, sized to bounds, used only when hasProcessBitmap is set.
     */
    private Bitmap processedBitmap;
    private Canvas processedCanvas;
    /**
     * While true, onDraw does not request artwork; setArtwork clears it.
     */
    private boolean pending;

    boolean fadingEnabled;
    private Bitmap fadeBitmap;
    private Canvas fadeCanvas;
    /**
     * Fade length in milliseconds; 1000 by default.
     */
    private int fadeDuration;
    private boolean fading;
    private long fadeStartTime;

    boolean bitmapChanged;
    BitmapCallback imageCallback;

    public ArtworkView(Context context) {
        super(context);

        imageCallback = new ViewBitmapCallback(this);
        receivedBitmapRef = null;
        processedBitmapRef = null;

        artistName = albumName = null;
        albumId = -1;

        stretchMode = -1;
        hasProcessBitmap = false;
        loading = false;
        fading = false;
        fadingEnabled = false;
        bitmapChanged = false;
        pending = false;
        fadeBitmap = null;
        fadeCanvas = null;
        fadingBitmap = null;
        processedBitmap = null;
        processedCanvas = null;

        destRect = new RectF();
        paint = new Paint();
        fadeDuration = 1000;
        initView(context);
    }

    public ArtworkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageCallback = new ViewBitmapCallback(this);
        receivedBitmapRef = null;
        processedBitmapRef = null;

        artistName = albumName = null;
        albumId = -1;

        stretchMode = -1;
        hasProcessBitmap = false;
        loading = false;
        fading = false;
        fadingEnabled = false;
        bitmapChanged = false;
        pending = false;
        fadeBitmap = null;
        fadeCanvas = null;
        fadingBitmap = null;
        processedBitmap = null;
        processedCanvas = null;

        destRect = new RectF();
        paint = new Paint();
        fadeDuration = 1000;
        initView(context);
    }

    /**
     * Turning the buffer off drops it so processBitmap uses transform instead.
     */
    public void setHasProcessBitmap(boolean hasProcessBitmap) {
        this.hasProcessBitmap = hasProcessBitmap;
        if (!hasProcessBitmap) {
            processedCanvas = null;
            processedBitmap = null;
        }
    }

    /**
     * Disabling stops any fade in progress and releases the process and fade buffers; the fade
     * buffer is rebuilt on the next startFade.
     */
    public void setFadingEnabled(boolean enabled) {
        fadingEnabled = enabled;
        if (!fadingEnabled) {
            fading = false;
            processedBitmap = null;
            fadeBitmap = null;
        }
    }

    public void setStretchMode(boolean mode) {
        stretchMode = (mode ? 1 : 0);
    }

    /**
     * Reads the flag and clears it, so each change is reported once.
     */
    public boolean consumeBitmapChanged() {
        boolean bitmapChanged = this.bitmapChanged;
        this.bitmapChanged = false;
        return bitmapChanged;
    }

    /**
     * startFade runs here so the image now on screen fades out; pending keeps onDraw from
     * requesting artwork for the cleared names.
     */
    public void reset() {
        pending = true;
        artistName = null;
        albumName = null;
        albumId = -1;
        receivedBitmapRef = null;
        processedBitmapRef = null;
        startFade();
        bitmapChanged = true;
    }

    /**
     * Clears pending and both references, so the next onDraw requests artwork for these names. Any
     * fade in progress stops.
     */
    public void setArtwork(String artist, String album, long id) {
        pending = false;
        receivedBitmapRef = null;
        processedBitmapRef = null;
        artistName = artist;
        albumName = album;
        albumId = id;
        fading = false;
        invalidate();
    }

    /**
     * Ignored when the same bitmap is already held. A new bitmap clears the names so refresh does
     * nothing, and sets pending so onDraw does not request artwork over it.
     */
    public void setBitmap(Bitmap bitmap) {
        fading = false;
        if ((receivedBitmapRef == null) || ((Bitmap) receivedBitmapRef.get()) != bitmap) {
            receivedBitmapRef = new WeakReference(bitmap);
            processedBitmapRef = null;
            bitmapChanged = true;
            pending = true;
            artistName = null;
            albumName = null;
            albumId = -1;
            invalidate();
        }
    }

    /**
     * Acts only when names were set through setArtwork; dropping both references makes the next
     * draw request again, and immediate schedules that draw now.
     */
    public void refresh(boolean immediate) {
        if (artistName != null) {
            receivedBitmapRef = null;
            processedBitmapRef = null;
            if (immediate)
                invalidate();
        }
    }

    /**
     * pending starts true, so nothing is requested until setArtwork is called.
     */
    @SuppressLint("NewApi")
    private void initView(Context context) {
        playerManager = AppController.getInstance(context);
        paint.setFilterBitmap(true);

        pending = true;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setWillNotDraw(false);

        bounds = new Rect();
        scratchRect = new Rect();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Bounds are in local coordinates, so a view laid out at 10,20 to 110,220 gets 0,0 to
            // 100,200.
            bounds.set(0, 0, right - left, bottom - top);
            destRect.set(bounds);
            // Buffers and cached bitmaps were sized for the old bounds, so they are dropped and
            // the next draw rebuilds them.
            processedBitmap = null;
            receivedBitmapRef = null;
            processedBitmapRef = null;
        }
    }

    public void setOnDrawListener(ArtworkDrawer listener) {
        drawListener = listener;
    }

    public void setOnProcessListener(ArtworkRenderer listener) {
        processListener = listener;
        if (processListener == null) {
            processedCanvas = null;
            processedBitmap = null;
        }
    }

    /**
     * With no renderer the source is used as is. With hasProcessBitmap the renderer draws into a
     * bounds-sized buffer, recreated only when its size no longer matches. Otherwise the
     * renderer's transform result is used, and it may be null.
     */
    private Bitmap processBitmap(Bitmap source) {
        Bitmap bitmap;
        if (processListener == null) {
            bitmap = source;
        } else {
            source.getWidth();
            source.getHeight();

            if (hasProcessBitmap) {
                if ((processedBitmap == null) || (processedBitmap.getWidth() != bounds.width()) || (processedBitmap.getHeight() != bounds.height())) {
                    processedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                    processedCanvas = new Canvas(processedBitmap);
                }
                processListener.drawOverlay(this, processedCanvas, processedBitmap, source);
                bitmap = processedBitmap;
            } else {
                bitmap = processListener.transform(this, source);
            }
        }

        return bitmap;
    }

    /**
     * The fade starts before processing so the image on screen becomes the outgoing one. A null
     * result leaves no cache, so the next draw tries the received bitmap again.
     */
    final Bitmap processReceived(Bitmap source) {
        startFade();

        Bitmap result = processBitmap(source);
        if (result == null) {
            processedBitmapRef = null;
        } else {
            processedBitmapRef = new WeakReference(result);
        }
        return result;
    }

    private void ensureFadeBuffer() {
        if ((fadeBitmap == null) || (fadeBitmap.getWidth() != bounds.width()) || (fadeBitmap.getHeight() != bounds.height())) {
            fadeBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            fadeBitmap.eraseColor(Color.TRANSPARENT);
            fadeCanvas = new Canvas(fadeBitmap);
        }
    }

    /**
     * Runs only with fading on and a non-empty view. elapsed is the time since the last fade
     * began. If that fade is still running, its incoming image is baked into the fade buffer at
     * its current alpha; for example, 400 ms into a 1000 ms fade gives 255 * 400 / 1000 = 102. If
     * it is still running with no incoming image, the buffer is cleared. Past fadeDuration the
     * buffer keeps what it holds.
     */
    private void startFade() {
        if (fadingEnabled && (bounds.width() != 0) && (bounds.height() != 0)) {
            long time = System.currentTimeMillis();
            long elapsed = time - fadeStartTime;
            fadeStartTime = time;

            Log.d(TAG, "Fade reset at " + elapsed);
            ensureFadeBuffer();

            if (elapsed < fadeDuration) {
                int alpha = (int) (255 * elapsed / fadeDuration);
                if (fadingBitmap != null) {
                    paint.setAlpha(alpha);
                    fadeCanvas.drawBitmap(fadingBitmap, null, destRect, paint);
                    fadingBitmap = null;
                } else {
                    fadeBitmap.eraseColor(Color.TRANSPARENT);
                }
            }
            fading = true;
        }
    }

    private Bitmap getProcessedReceivedBitmap() {
        // A cleared reference is reset to null so later checks see the bitmap as missing.
        Bitmap bitmap = (processedBitmapRef != null) ? (Bitmap) processedBitmapRef.get() : null;
        if (bitmap == null)
            processedBitmapRef = null;
        return bitmap;
    }

    private Bitmap getReceivedBitmap() {
        Bitmap bitmap = (receivedBitmapRef != null) ? (Bitmap) receivedBitmapRef.get() : null;
        if (bitmap == null)
            receivedBitmapRef = null;
        return bitmap;
    }

    /**
     * The outgoing buffer is drawn at 255 - alpha and the incoming image at alpha. For example,
     * 250 ms into a 1000 ms fade gives alpha 63, so old is at 192 and new at 63. Once elapsed
     * passes fadeDuration, alpha stays 255 and fading ends. The buffer is then refilled with the
     * incoming image alone and becomes the cached processed bitmap for later draws.
     */
    private void drawFade(Canvas canvas) {
        int alpha = 255;
        long time = System.currentTimeMillis();
        int elapsed = (int) (time - fadeStartTime);

        if (elapsed > fadeDuration) {
            fading = false;
        } else {
            alpha = elapsed * 255 / fadeDuration;
        }

        paint.setAlpha(255 - alpha);

        if (drawListener != null) {
            scratchRect.set(bounds);
            drawListener.draw(this, scratchRect, canvas, fadeBitmap, 255 - alpha);
        } else {
            canvas.drawBitmap(fadeBitmap, null, destRect, paint);
        }

        if (fadingBitmap != null) {
            paint.setAlpha(alpha);
            if (drawListener != null) {
                scratchRect.set(bounds);
                drawListener.draw(this, scratchRect, canvas, fadingBitmap, alpha);
            } else {
                canvas.drawBitmap(fadingBitmap, null, destRect, paint);
            }
        }

        // Keeps redrawing each frame until the fade ends.
        if (fading) {
            invalidate();
        } else {
            Log.d(TAG, "Fading finished");
            fadeBitmap.eraseColor(Color.TRANSPARENT);
            if (fadingBitmap != null) {
                fadeCanvas.drawBitmap(fadingBitmap, null, destRect, null);
                processedBitmapRef = new WeakReference(fadeBitmap);
                fadingBitmap = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn or requested before layout gives the view a size.
        if ((bounds.width() != 0) && (bounds.height() != 0)) {
            if (fading) {
                drawFade(canvas);
            } else {
                // The processed cache is tried first, then the received bitmap is processed.
                Bitmap drawBitmap = getProcessedReceivedBitmap();

                boolean callbackSent = false;
                if (drawBitmap == null) {
                    drawBitmap = getReceivedBitmap();
                    if (drawBitmap != null) {
                        drawBitmap = processReceived(drawBitmap);
                        // The fade processReceived started brings this bitmap in.
                        if (fading) fadingBitmap = drawBitmap;
                        // A bitmap that processed to null counts as handled, so no request is made
                        // on this pass.
                        callbackSent = (drawBitmap == null);
                    }
                }

                // Requests artwork only when no bitmap is available and none is expected. The
                // request gets the view size, the upscale rule from stretchMode or the app
                // preference, and imageCallback for the result.
                if ((drawBitmap == null) && !callbackSent && !pending) {
                    loading = true;
                    ImageRequest request = playerManager.getArtworkProvider().newRequest(artistName, albumName)
                            .setSize(bounds.width(), bounds.height());

                    (stretchMode == -1
                            ? request.setAllowUpscale(playerManager.getPreferences().isUpscaleAllowed())
                            : request.setAllowUpscale(stretchMode == 1)).setCallback(imageCallback);
                    loading = false;

                    // While the request is outstanding, any incoming fade image is drawn in its
                    // place.
                    drawBitmap = fadingBitmap;
                }

                if (fading) {
                    drawFade(canvas);
                } else {
                    // A draw listener is called even with a null bitmap, so it can draw a
                    // placeholder.
                    if ((drawListener != null) || (drawBitmap == null)) {
                        if (drawListener != null) {
                            scratchRect.set(bounds);
                            drawListener.draw(this, scratchRect, canvas, drawBitmap, 255);
                        }

                        if (!fadingEnabled) {
                            fadingBitmap = null;
                        }

                        if (!hasProcessBitmap) {
                            processedBitmap = null;
                        }
                    } else {
                        // A fade leaves its alpha in the shared paint.
                        paint.setAlpha(255);
                        canvas.drawBitmap(drawBitmap, null, destRect, paint);
                    }
                }
            }
        }
    }

}
