/*
 * Draws a three-dimensional page turn between two neighbouring PlayerView pages while the shared
 * PlayerBackground reports a scroll, and otherwise shows only cacheBitmap. onDraw turns scrollX
 * into a phase within one page and wraps the two page indices around the player view count. It
 * measures each page's projected bounds with transformPage, paints the larger page last through
 * drawPage, then runs SlideUpdater to advance the scroll. drawPage paints the frame, the header
 * strip that onLayout pre-renders with drawTabs into shadowBitmap, a separator and the child's own
 * content. The scroller, screen index, rectangles, paints and animation flags live on
 * PlayerBackground and are shared with it.
 */
package com.PrileNex.mosaicplayer.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.PrileNex.mosaicplayer.MosaicPlayerApp;
import com.PrileNex.mosaicplayer.R;
import com.PrileNex.mosaicplayer.PlayerView;

public class SlideView extends View 
{          
    /**
     * Curl outline pieces built by drawCurl and reused while leftCurl stays non-null; drawCurl
     * checks only leftCurl, so clearing it forces all three to be rebuilt.
     */
    private Path leftCurl, rightCurl, curlClip;
    /**
     * Set by onDraw and read by transformPage: scrollPhase lies in [0, pageWidth) and progress is
     * -scrollPhase / pageWidth, so it lies in (-1, 0].
     */
    private float scrollPhase = 0, progress = 0;
    /**
     * Shown scroll position, eased toward background.scrollX by SlideUpdater; it is in the same
     * units as pageWidth.
     */
    float scrollX = 0;
    private boolean frontVisible, backVisible;    
    private Bitmap separatorBitmap;
    private Paint pagePaint, fpsPaint;    
    private Camera camera;
    private Matrix matrix;
    int pageWidth;
    private int pageHeight;
	  private RectF frontBounds = new RectF();
    private RectF backBounds = new RectF();
    /**
     * lastFrameTime of 0 means no scrolling frame has been timed yet, so frameInterval keeps 1000
     * ms and the first FPS sample reads 1.
     */
    private long lastFrameTime = 0;
    private long frameInterval = 1000;      
    /**
     * Drawn at the origin under everything else on every onDraw when present.
     */
    Bitmap cacheBitmap;    
    private boolean changed = false;
    /**
     * Header strip as wide as the view, rendered once per size by drawTabs in onLayout; drawPage
     * reads its height without a null check.
     */
    Bitmap shadowBitmap;
    /**
     * -2 means no zoom is pending; any other value makes onDraw overwrite it with the index of the
     * page nearer the centre and report zoom progress to playlistChangeListener.
     */
    int pendingIndex = -2;
    final PlayerBackground background;
    
    public Handler handler;
    
    /**
     * Besides its own resources, the constructor creates the scroller and touch slop on the shared
     * background. It resets both lastDrawnChild slots to -1 so the first page drawn in each pass
     * counts as changed.
     */
    public SlideView(PlayerBackground bg, Context context, AttributeSet attrs)
    {
        super(context, attrs);        
        handler = new Handler();        
        background = bg;
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
        
        // Decoded once here and stretched in drawPage to the page's width and a height scaled from
        // pageHeight.
        separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.separatorline);                
        camera = new Camera();
        matrix = new Matrix();
        
        background.scroller = new Scroller(context);
        background.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        background.lastDrawnChild[0] = -1;
        background.lastDrawnChild[1] = -1;
        pagePaint = new Paint();
        fpsPaint = new Paint();        
        fpsPaint.setColor(Color.YELLOW);
    }    
    
    /**
     * Used on a size change so drawCurl rebuilds its paths for the new coordinates.
     */
    private void clearPaths()
    {
    	leftCurl = null;
    	rightCurl = null;
    	curlClip = null;
    }
    
    /**
     * Builds two quadratic curves that meet at the midpoint between (left, bottom) and (right,
     * totalleftoffset). Their control points are the half-way points pushed by offsetX and offsetY
     * fractions of the box size. It fills the region closed above the right curve with the shadow
     * colour, clipped to the box, and then strokes both curves with paint.
     */
    private void drawCurl(int textureId, Canvas currentCanvas, Paint paint, int top, float left, float bottom, float right, float totalleftoffset, final float offsetX, final float offsetY)
    {   
        final int shadowColor = Color.argb(183, 27, 27, 27);
        final Paint rectpaint = background.shadowPaints[textureId];
        rectpaint.setStyle(Style.FILL);
        rectpaint.setColor(shadowColor);
        rectpaint.setAntiAlias(false);
        
        if (leftCurl == null)
        {
            // Worked from drawTabs at width 1000: left 630, right 700 and offsetX 0.1 give xdiff
            // 7; bottom 60, totalleftoffset 4 and offsetY 0.22 give 12.32, truncated to 12, with
            // curlEnd at (665, 32).
            final int xdiff = (int) (Math.abs(left - right) * offsetX);
            final int ydiff = (int) (Math.abs(bottom - totalleftoffset) * offsetY);
            PointF curlEnd = new PointF((left + right) / 2, (bottom + totalleftoffset) / 2);
            PointF control1, control2;
            leftCurl = new Path();
            control1 = new PointF((curlEnd.x + left) / 2, (curlEnd.y + bottom) / 2);
            control1.x += xdiff;
            control1.y += ydiff;
            leftCurl.moveTo(curlEnd.x, curlEnd.y); 
            leftCurl.quadTo(control1.x, control1.y, left, bottom);
                    
            rightCurl = new Path();
            control2 = new PointF((curlEnd.x + right) / 2, (curlEnd.y + totalleftoffset) / 2);
            control2.x -= xdiff;
            control2.y -= ydiff;
            rightCurl.moveTo(right, totalleftoffset); 
            rightCurl.quadTo(control2.x, control2.y, curlEnd.x, curlEnd.y);

            // curlClip starts as a copy of the right curve ending at curlEnd, then runs to (left,
            // top), across to (right, top) and back down to the curve's start, enclosing the area
            // to fill.
            curlClip = new Path(rightCurl);
            curlClip.lineTo(left, top);
            curlClip.lineTo(right, top);		            
            curlClip.lineTo(right, totalleftoffset);
        }
                
        // save and restore keep the fill's clip from cutting the two curve strokes drawn
        // afterwards.
        currentCanvas.save();
        currentCanvas.clipRect(left, totalleftoffset, right, top);
        currentCanvas.drawPath(curlClip, rectpaint);
        currentCanvas.restore();
        
        currentCanvas.drawPath(leftCurl, paint);
        currentCanvas.drawPath(rightCurl, paint); 
    }    
        
    /**
     * Renders the header tab shape into a canvas; onLayout passes the canvas of shadowBitmap. i is
     * 0 throughout, so slot 0 of the shared gradientRects, clipRects, gradients and shadowPaints
     * is overwritten. Every tab coordinate is a fraction of the page width.
     */
    private void drawTabs(Canvas externalCanvas, Paint paint)
    {
        int i = 0;
        
        final int shadowColor = Color.argb(183, 27, 27, 27);
            
        // Moved to the origin and 2 px down; drawPage later draws the bitmap 2 px up, which
        // cancels this shift.
        Rect pageRect = new Rect(background.playerRect);
        pageRect.offset(-background.playerRect.left, -background.playerRect.top);		
        pageRect.offset(0, 2);
    
        // Integer division first: width 400 gives 1, raised to the 2 px floor; width 1000 gives 4.
        float strokeWidth = pageRect.width() / 250;
        if (strokeWidth < 2.0f)
            strokeWidth = 2;
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);
        paint.setLinearText(true);			
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.RIGHT);
    
        final int centery = background.centerY;
        final int curveSize = pageRect.width() / 50;
    
        // With width 1000 and the rect at (0, 2): beginx 630, endx 700, endy 18, controlx 669,
        // controly 60.
        final int beginx = (int) (pageRect.left + pageRect.width() * 0.63f);
        final int endx = (int) (pageRect.left + pageRect.width() * 0.70f);
        final int endy = (int) (pageRect.top + pageRect.width() * 0.016f);
        final int controlx = (int) (pageRect.left + pageRect.width() * 0.669f);
        final int controly = (int) (pageRect.top + pageRect.width() * 0.058f);
        
        { // Draw background		
            paint.setStyle(Style.FILL);
            paint.setColor(shadowColor);
            
            paint.setAntiAlias(true);
            
            { // Draw curl rectangle
                externalCanvas.save();
                        
                // The clip limits drawing to the tab area left of endx and above controly. The
                // rounded rect reaches past it on the right and bottom, so only its top-left
                // corner shows rounded.
                background.gradientRects[i].set(pageRect.left, pageRect.top, endx, controly);
                externalCanvas.clipRect(background.gradientRects[i]);
                background.gradientRects[i].set(pageRect.left, endy, pageRect.right + curveSize * 2, controly + curveSize);
                externalCanvas.drawRoundRect(background.gradientRects[i], curveSize, curveSize, paint);
                
                externalCanvas.restore();
            }
            
            // Draw normal rectangle
            externalCanvas.save();
            // DIFFERENCE clip keeps the page body from painting over the tab area just drawn.
            background.clipRects[i].set(0, 0, endx, controly);
            externalCanvas.clipRect(background.clipRects[i], Region.Op.DIFFERENCE);
                        
            // Upper half down to centerY is filled in the translucent shadow colour, the lower
            // half in opaque dark grey.
            background.gradientRects[i].set(pageRect.left, pageRect.top, pageRect.right, centery);
            externalCanvas.drawRoundRect(background.gradientRects[i], curveSize, curveSize, paint);
            paint.setColor(shadowColor);				
            paint.setColor(Color.rgb(30, 30, 30));		    			    	
            background.gradientRects[i].set(pageRect.left, centery, pageRect.right, pageRect.bottom);			    
            externalCanvas.drawRoundRect(background.gradientRects[i], curveSize, curveSize, paint);
            
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);			
            final float strokeOffset = strokeWidth / 2;
            // The gradient shader stays on paint, so the curl strokes and the tab outline drawn
            // below use it too.
            paint.setShader(background.gradients[i]);
            background.gradientRects[i].set(pageRect.left + strokeOffset, pageRect.top + strokeOffset, pageRect.right - strokeOffset, pageRect.bottom - strokeOffset);
            externalCanvas.drawRoundRect(background.gradientRects[i], curveSize, curveSize, paint);			
            
            externalCanvas.restore();
                                                                        
            // drawCurl rebuilds only when leftCurl is null, so it is cleared before the call. It
            // is cleared again afterwards so no tab-sized curl stays cached.
            leftCurl = null;                        
            // Uses shadowPaints[0] for the shadow, so that paint's style and colour are changed
            // here.
            drawCurl(i, externalCanvas, paint, endy, beginx, controly, endx, pageRect.top + (int) strokeOffset, 0.1f, 0.22f);
            
            leftCurl = null;

            // Draw the tab outline up to the curl
            externalCanvas.save();
            // The clip runs to controlx and one pixel left of the page, so only the tab's top edge
            // and rounded top-left corner of this rect show. The rect's right and bottom lie
            // beyond the clip.
            background.gradientRects[i].set(pageRect.left - 1, pageRect.top, controlx, controly);
            externalCanvas.clipRect(background.gradientRects[i]);
            background.gradientRects[i].set(pageRect.left + strokeOffset, endy + strokeOffset, pageRect.right, controly + curveSize);
            externalCanvas.drawRoundRect(background.gradientRects[i], curveSize, curveSize, paint);
            externalCanvas.restore();

            // Draws the tab's lower edge at controly from the page's left side to where the curl
            // begins.
            externalCanvas.drawLine(pageRect.left, controly, beginx, controly, paint);
        }
    }

    /**
     * Draws one page: the two-tone frame with a gradient border, the header strip from
     * shadowBitmap, a separator and line, then the child's content. scale picks origin-relative or
     * view coordinates. animState 0 is the front page, 1 the back and -1 draws no children. onDraw
     * always passes false and texture slot 0.
     */
    public void drawPage(boolean scale, int textureId, Canvas currentCanvas, int currentchild, PlayerView child, int animState, Paint paint)
	{
		final int shadowColor = Color.argb(183, 27, 27, 27);			
					
		// With scale set, the rectangle is moved to the origin so it fits a page-sized bitmap.
		// Without it, the shared background.playerRect is used in view coordinates and must not be
		// altered here.
		final Rect pageRect;	
        
        if (scale)
        {
			pageRect = new Rect(background.playerRect);
			pageRect.offset(-background.playerRect.left, -background.playerRect.top);
        }
        else
			pageRect = background.playerRect;			
        
		float strokeWidth = pageRect.width() / 250;
		if (strokeWidth < 2.0f)
		    strokeWidth = 2;
		paint.setTextSize(20);
		paint.setColor(Color.WHITE);
		paint.setLinearText(true);			
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.RIGHT);
		
		final int centery = background.centerY;
		final int curveSize = pageRect.width() / 50;
		
		paint.setStyle(Style.FILL);
		paint.setColor(shadowColor);
		paint.setAntiAlias(true);
		
		currentCanvas.save();
        								
        background.gradientRects[textureId].set(pageRect.left, pageRect.top, pageRect.right, centery);
		currentCanvas.drawRoundRect(background.gradientRects[textureId], curveSize, curveSize, paint);
		paint.setColor(Color.rgb(30, 30, 30));		    			    	
		background.gradientRects[textureId].set(pageRect.left, centery, pageRect.right, pageRect.bottom);			    
		currentCanvas.drawRoundRect(background.gradientRects[textureId], curveSize, curveSize, paint);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);			
		final float strokeOffset = strokeWidth / 2;
		paint.setShader(background.gradients[textureId]);
        background.gradientRects[textureId].set(pageRect.left + strokeOffset, pageRect.top + strokeOffset, pageRect.right - strokeOffset, pageRect.bottom - strokeOffset);
		currentCanvas.drawRoundRect(background.gradientRects[textureId], curveSize, curveSize, paint);			
		
		currentCanvas.restore();

        { // Draw the tab bitmap along the top edge
            background.paint.setXfermode(background.clearMode);
            // paint uses clearMode only for these two rectangles. The mode is cleared
            // again before the shadow-colour strip is drawn.
            currentCanvas.drawRect(pageRect.left + strokeOffset - 2.0f, pageRect.top - 2, pageRect.right + 2, pageRect.top - 2 + shadowBitmap.getHeight(), background.paint);
            // The bitmap is placed 2 px up, matching the 2 px downward shift drawTabs applied when
            // rendering it.
            currentCanvas.drawBitmap(shadowBitmap, pageRect.left, pageRect.top - 2, paint);
            currentCanvas.drawRect(pageRect.left + strokeOffset, pageRect.top + shadowBitmap.getHeight() - 2 -1, pageRect.right - strokeOffset, pageRect.top + shadowBitmap.getHeight() - 2 + 1, background.paint);
            background.paint.setXfermode(null);
            background.paint.setColor(shadowColor);
            // Redraws the 2 px strip under the header, from its height minus 3 to minus 1, in the
            // shadow colour once the transfer mode is back to null.
            currentCanvas.drawRect(pageRect.left + strokeOffset, pageRect.top + shadowBitmap.getHeight() - 2 -1, pageRect.right - strokeOffset, pageRect.top + shadowBitmap.getHeight() - 2 + 1, background.paint);	    	
        }		

        float bottomelementy = 0;
    
        {
            // At width 1000 and top 0, the separator starts at y 210 and is inset 30 px on each
            // side.
            bottomelementy = 0.21f * pageRect.width() + pageRect.top;
            final float bottomelementx = 0.03f * pageRect.width();
			    			                
            paint.setShader(null);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(false);   
                                           
            // Scales the separator's height by pageHeight / 900: a bitmap 6 px high on a view 1800
            // px high is drawn 12 px high.
            final float scaledHeight = (separatorBitmap.getHeight() * pageHeight) / 900.0f;
            background.gradientRects[textureId].set(pageRect.left + bottomelementx, bottomelementy,
                    pageRect.right - bottomelementx, bottomelementy + scaledHeight);
            currentCanvas.drawBitmap(separatorBitmap, null, background.gradientRects[textureId], paint);										  						  					  							
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(80, 80, 80));
            // bottomY is an offset from the page top, not an absolute y.
            final float heightpos = pageRect.top + background.bottomY;
            currentCanvas.drawLine(pageRect.left + bottomelementx, heightpos, pageRect.right - bottomelementx, heightpos, paint);		    	
        }
		
		if (child != null)
		{
			boolean anim = false;
			// Children advance their animations only on frames where animationStep was raised.
			if (background.animationStep)
			    anim = child.updateAnimations(false);
			
			paint.setTextSize(20);
			paint.setColor(Color.WHITE);
			paint.setLinearText(true);			
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.RIGHT);			
				
			// This translation is not undone here; onDraw's restore after each drawPage call
			// removes it together with the page transform.
			currentCanvas.translate(pageRect.left, pageRect.top);
			// animState -1 draws no children. lastDrawnChild is indexed by animState (0 front, 1
			// back) and starts at -1. So the first draw of a pass, or a new view index in that
			// pass, is sent as a change.
			if (animState != -1)
			{
				boolean change = changed;
				if (background.lastDrawnChild[animState] != currentchild)
				{
					background.lastDrawnChild[animState] = currentchild;
					change = true;
				}
				// The last argument is true only once the shown scrollX has caught up with the
				// background's target position.
				child.drawChildren(currentCanvas, background.previousGlowBitmaps, background.previousBitmaps, animState, change, anim, scrollX == background.scrollX);
			}					
		}		
	}
	
	/**
	 * Counts a frame on each call, and on the call that pushes the count past 20 publishes fpsSum
	 * / 20 as the average and resets min, max and sum. Min restarts at 100, so the next sample
	 * replaces it.
	 */
	private void drawFpsCounter(Canvas externalCanvas)
	{
		background.fpsFrameCount++;
		if (background.fpsFrameCount > 20)
		{
			background.fpsFrameCount = 0;
			background.fpsAverage = background.fpsSum / 20;
			background.fpsMin = 100;
			background.fpsMax = 0;
			background.fpsSum = 0;
		}

		// Integer division of the previous frame interval: 16 ms gives 62, 1000 ms gives 1.
		int fps = (int) (1000 / frameInterval);
		
		if (fps < background.fpsMin)
		    background.fpsMin = fps;
		if (fps > background.fpsMax)
		    background.fpsMax = fps;
		background.fpsSum += fps;
		fpsPaint.setTextSize(20);						

		// Flips the text colour on every call, so a changing colour shows that frames are being
		// drawn.
		background.fpsBlink = !background.fpsBlink;
		if (background.fpsBlink)
			fpsPaint.setColor(Color.YELLOW);
		else
			fpsPaint.setColor(Color.GREEN);				
		externalCanvas.drawText("FPS: " + Integer.toString(background.fpsAverage) + " Min = " 
				+ Integer.toString(background.fpsMin) + " Max = " + Integer.toString(background.fpsMax), 50, 80, fpsPaint);
	}	
	
    /**
     * Every frame is cleared to transparent first, so only cacheBitmap and the two transformed
     * pages remain on screen.
     */
    @Override public void onDraw(Canvas externalCanvas)
    {    	    	    	  
        externalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        if (cacheBitmap != null)
            externalCanvas.drawBitmap(cacheBitmap, 0, 0, null);               
        
        if (background.scrolling)
        {
            final int pvCount = background.getPlayerViewCount();

            // offset is 1 when scrollX has moved past the start of the current page, which moves
            // both chosen pages one index forward.
            final int offset = (scrollX > background.currentScreen * pageWidth) ? 1 : 0;            
            // Java's remainder keeps the dividend's sign, hence the correction: with pageWidth 800
            // and scrollX 1000, -1000 % 800 is -200, so the phase becomes 600 and progress -0.75.
            scrollPhase = -scrollX % pageWidth;                                    
            if (scrollPhase  < 0) scrollPhase  += pageWidth;
            progress = -scrollPhase  / pageWidth;                    

            // Returning here also skips the SlideUpdater call at the end of this method.
            if (pvCount <= 0)            	
                return;
            
            if (background.showFPS && background.scrolling)
            	drawFpsCounter(externalCanvas);
            
            // Indices wrap around the view count: currentScreen 0, offset 0 and 3 views give right
            // page 0 and left page -1, corrected to 2.
            int rightscreen = (background.currentScreen + offset) % pvCount;
            if (rightscreen < 0)
            	rightscreen += pvCount;
            
            int leftscreen = (offset + background.currentScreen - 1) % pvCount;						
            if (leftscreen < 0)
            	leftscreen += pvCount;
            
            final PlayerView leftview = background.getPlayerView(leftscreen);
            final PlayerView rightview = background.getPlayerView(rightscreen);

            if (pendingIndex != -2)
            {
                if (leftscreen < 0) leftscreen += pvCount;

                final int zoomprogress;
                final PlayerView zoomView;

                // Whichever page covers more than half the view is zoomed. Past half, the left
                // page's progress runs 512 toward 0; otherwise the right page's runs 0 toward 511.
                if (scrollPhase  > pageWidth / 2)
                {                   
                    zoomView = leftview;
                    // With pageWidth 800 and phase 600, (800 - 600) * 512 / 800 gives 128.
                    zoomprogress = (int)(pageWidth - scrollPhase ) * 512 / pageWidth;
                    pendingIndex = leftscreen;

                	if (background.playlistChangeListener != null)
                	    background.playlistChangeListener.update(zoomView, zoomprogress);
                }
                else
                {
                    zoomView = rightview;
                    zoomprogress = ((int)scrollPhase ) * 511 / pageWidth;
                    pendingIndex = rightscreen;
                  	
                	if (background.playlistChangeListener != null)
                		background.playlistChangeListener.update(zoomView, zoomprogress);                   
                }
            }
            

			// Both checks use the wall clock, so a frame that takes longer than 100 ms lets the
			// next frame step animations at once.
			long curTime = System.currentTimeMillis();
			
			// animationStep is raised at most once per 100 ms and cleared after the frame. Child
			// animations therefore advance at most about ten times a second while scrolling.
			if (curTime - background.lastAnimationStepTime > 100)
			{
			    background.lastAnimationStepTime = curTime;
			    background.animationStep = true;
			}

            // With a null canvas transformPage only computes projected bounds and visibility, so
            // the draw order can be chosen before anything is painted.
            frontVisible = transformPage(null, frontBounds, true);
            backVisible = transformPage(null, backBounds, false); 

            boolean showRightfirst;

            final float frontArea = frontBounds.width() * frontBounds.height();
            final float backArea = backBounds.width() * backBounds.height();
            
            // The front page is always drawn last, on top. The right page is front unless both are
            // visible and the left page projects to a strictly larger area.
            if (!frontVisible || !backVisible || backArea <= frontArea)
            {
            	showRightfirst = true;
            }
            else
            {
                showRightfirst = false;
            }

            if (background.scrolling)
            {
                if (backVisible)
                {
                    // transformPage saves the canvas before applying the page transform; the
                    // matching restore follows drawPage.
                    transformPage(externalCanvas, backBounds, !showRightfirst);
                    if (showRightfirst)
                        drawPage(false, 0, externalCanvas, leftscreen, leftview, 1, pagePaint);
                    else
                        drawPage(false, 0, externalCanvas, rightscreen, rightview, 1, pagePaint);
                    externalCanvas.restore();
                }                
            }

            if (frontVisible)
            {
                transformPage(externalCanvas, frontBounds, showRightfirst);
                
                if (showRightfirst)
                    drawPage(false, 0, externalCanvas, rightscreen, rightview, 0, pagePaint);
                else
                    drawPage(false, 0, externalCanvas, leftscreen, leftview, 0, pagePaint);
                externalCanvas.restore();
            }

    		// frameInterval is the time between successive scrolling frames and feeds the FPS
    		// counter.
    		if (lastFrameTime != 0) 
    		    frameInterval = System.currentTimeMillis() - lastFrameTime;
    		lastFrameTime = System.currentTimeMillis();	
    		background.animationStep = false;
            
            // Runs synchronously at the end of the frame; the updater invalidates backgroundView,
            // which keeps frames coming until it ends the scroll.
            if (background.scrolling)
            	scrollUpdater.run();
            
    	}       
    }    
    
    /**
     * Created during construction with this view as owner, so the updater can read and write
     * scrollX and pageWidth directly.
     */
    Runnable scrollUpdater = new SlideUpdater(this);
    
    /**
     * Builds a Camera rotation from progress: the right page turns further as progress falls from
     * 0 to -1, and the left page uses 1 + progress. With a canvas, it saves the canvas and applies
     * the transform, and the caller must restore. It always maps playerRect into newBounds and
     * returns whether those bounds overlap the view horizontally.
     */
    public boolean transformPage(Canvas canvas, RectF newBounds, boolean rightPage)    
    {
        if (canvas != null)
            canvas.save();
        
        if (rightPage)   
        {
            camera.save();
            camera.rotateZ(progress * 15);
            camera.rotateY(progress * 60);
            camera.rotateX(progress * 5);
            camera.translate(0, 0, -progress * pageWidth * 1.9f);
            camera.rotateY(progress * 10);
            camera.rotateX(-progress * 25);
            camera.getMatrix(matrix);
            camera.restore();
            // Pre- and post-translation move the rotation's pivot to the horizontal page centre at
            // centerY.
            matrix.preTranslate(-pageWidth / 2, -background.centerY);
            matrix.postTranslate(pageWidth / 2, background.centerY);
            if (canvas != null)
            {
                // Slides the page a third of the phase sideways and a tenth down: phase 600 gives
                // (200, 60).
                canvas.translate(scrollPhase / 3f, scrollPhase / 10f);
                canvas.concat(matrix);
            }
            newBounds.set(background.playerRect);
            matrix.mapRect(newBounds);
            newBounds.offset(scrollPhase / 3f, scrollPhase / 10f);
        }
        else
        {
            // replacerx is never positive; with pageWidth 800 and phase 600 it is -200 and
            // newProgress is 0.25, giving a shift of about (-66.7, 20).
            final float replacerx = -(pageWidth - scrollPhase);            
            final float newProgress = 1.0f + progress;
            
            camera.save();
            camera.rotateZ(newProgress * 15);
            camera.rotateY(newProgress * 60);
            camera.rotateX(-newProgress * 5);
            camera.translate(0, 0, newProgress * pageWidth * 1.9f);
            camera.rotateY(newProgress * 10);
            camera.rotateX(newProgress * 25);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-pageWidth / 2, -background.centerY);
            matrix.postTranslate(pageWidth / 2, background.centerY);

            if (canvas != null)
            {
                canvas.translate(replacerx / 3f, -replacerx / 10f);
                canvas.concat(matrix);
            }
            newBounds.set(background.playerRect);
            matrix.mapRect(newBounds);
            newBounds.offset(replacerx / 3f, -replacerx / 10f);
        }
        
        // Visible when any part of the projected bounds lies between 0 and pageWidth horizontally.
        return newBounds.left < pageWidth && newBounds.right > 0;                
    }     
       
    /**
     * Each field is nulled after recycling, so a second call does nothing further.
     */
    public void recycleBitmaps()
    {
        if (cacheBitmap != null)
        {
            cacheBitmap.recycle();
            cacheBitmap = null;               
        }
        if (background.tabLeftBitmap != null)
        {
            background.tabLeftBitmap.recycle();
            background.tabLeftBitmap = null;
        }	
        if (background.tabRightBitmap != null)
        {
            background.tabRightBitmap.recycle();
            background.tabRightBitmap = null;
        }	    
        if (shadowBitmap != null)
        {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    /**
     * Rebuilds size-dependent bitmaps only when the layout changed and the size differs from the
     * last stored one.
     */
    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {       
    	if (changed)
    	{
	    	int width = right - left;
	    	int height = bottom - top;
	    	
	        if (pageWidth != width || pageHeight != height)
	        {
	        	clearPaths();
	            // A zero size returns before pageWidth and pageHeight are stored, so no bitmaps
	            // are built for it.
	            if (width == 0 || height == 0)
	                return;	            	            	            
	            
	            if (background.logEnabled)
	                Log.d(PlayerBackground.TAG, "sufraceChanged()");
	            MosaicPlayerApp.logMemoryUsage();
	
	            pageWidth = width;
	            pageHeight = height;	
	            
	            Options o = new Options();
	            
	            // Create tab bitmaps and the header bitmap
	            o.inScaled = false;
	            // inScaled false decodes the tab at the resource's pixel size rather than
	            // density-scaled, in 32-bit ARGB.
	            o.inDither = false;
	            o.inPurgeable = true;
	            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.tab, o);
	            // The tab is scaled from the player rect width: width 1000 gives a bitmap 68 x
	            // 396.
	            background.tabLeftBitmap = Bitmap.createScaledBitmap(source, (int)(background.playerRect.width() * 0.068f), (int)(background.playerRect.width() * 0.396f), true);
	            Matrix m = new Matrix();
	            // A horizontal mirror of the left tab gives the right tab.
	            m.preScale(-1, 1);
	            background.tabRightBitmap = Bitmap.createBitmap(background.tabLeftBitmap, 0, 0, background.tabLeftBitmap.getWidth(), background.tabLeftBitmap.getHeight(), m, false);
	            source.recycle();
	            // Header strip height is width / 15 plus 2: width 900 gives 62.
	            shadowBitmap = Bitmap.createBitmap(width, (width / 15) + 2, Bitmap.Config.ARGB_8888);	   
	            Canvas c = new Canvas(shadowBitmap);
	            drawTabs(c, new Paint());
	            
	            final int pvCount = background.getPlayerViewCount();
	            
	            if (background.logEnabled)
	                Log.d(PlayerBackground.TAG, "sufraceChanged->pvCount=" + Integer.toString(pvCount));
	            
	            if (pvCount > 0)
	            {
	            	// Wraps a negative screen index into range, so -1 with 3 views gives 2; that
	            	// view is then made visible.
	            	int curScreen = (background.currentScreen) % pvCount;
	            	if (curScreen < 0)
	            		curScreen += pvCount;	            		
		            PlayerView current = background.getPlayerView(curScreen);
		            if (current != null) 
		            	current.setVisibility(VISIBLE);
	            }
        	}
        }
    }	

}
