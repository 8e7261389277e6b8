/*
 * Draws one line of text inside a rectangle of a host view, aligned left, right or centre. When
 * left-aligned text is wider than the rectangle, it scrolls one pixel per frame. advanceScroll
 * moves the offset and handles the pauses, while drawText paints the visible characters and
 * switches to backward motion once the end of the text is in view, so both must run each frame for
 * the cycle to continue. The two edge strips are drawn into small bitmaps, whose pixel alpha is
 * faded column by column before they are copied to the canvas. Scrolling can only start after
 * setBounds gives a positive size.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Special drawer intended to be used in a MosaicView.
 * It can be set like a textview, to show any text.
 * It will be drawn with the set alignment if it fits in, and, when left aligned text
 * is too long to fit in, scroll the text smoothly to the left and back (in drawText()),
 * fading out at both sides.
 * Added to the host MosaicView in the constructor.
 **/
public class MarqueeTextDrawer {


    /**
     * One pixel row of a fade bitmap, reused by drawText to rewrite alpha. Its length equals the
     * bitmap width, and it is null whenever scrolling is off.
     */
    private int pixelRow[];
    private GradientDrawable leftFade,rightFade;
    /**
     * The side bitmaps are half the bounds height wide and the full height tall, so a 50-pixel box
     * gives 25×50. updateLayout creates them only while scrolling and sets them to null otherwise;
     * drawText checks for null before using them.
     */
    private Bitmap leftBitmap,rightBitmap;
    private Canvas leftCanvas,rightCanvas;
    private final int fadeWidth=10;

    /**
     * How many pixels the text is shifted left. Every relayout resets it to 0, and advanceScroll
     * never leaves it below 0.
     */
    private int scrollOffset=0;
    /**
     * Frames waited so far at one end of the scroll. Movement resumes once this reaches 10.
     */
    private int pauseFrames=0;

    /**
     * reverse means scrolling back toward offset 0. scrolling is true only for text wider than
     * bounds of positive size.
     */
    private boolean scrolling=false,reverse=false,wasScrolling=false;
    private Context context;
    private View host;
    private Paint paint;
    private Rect bounds,textBounds,visibleRect;
    private String text;

    /**
     * The advance width of each character of text, one entry per character. drawText walks these
     * to find which characters fall inside the box.
     */
    private float charWidths[];

    public MarqueeTextDrawer(Context context, View host) {
        this.context=context;
        this.host=host;
        paint=new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        bounds=new Rect(0,0,0,0);
        textBounds=new Rect(0,0,0,0);
        visibleRect=new Rect(0,0,0,0);
        setTextColor(0xFFC7C7C7);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        setTypeface(null,Typeface.NORMAL);
        // Only a MosaicView host gets this drawer registered as a tile. setText(String) and
        // setTextAlign call host.invalidate, so those two need a non-null host.
        if (host!=null && host instanceof MosaicView) {
            MosaicView mv=(MosaicView)host;
            mv.addTile(this);
        }
        int[] colors = {Color.argb(0, 30, 30, 30), Color.rgb(30, 30, 30)};
        leftFade=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
        rightFade=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors);
    }

    /**
     * The host-MosaicView should call this function on each frame update.
     * It will advance the scroll animation (if active)
     * and return true if a redraw is needed for the next animation step.
     */
    public boolean advanceScroll() {
        // Each end of the cycle holds still for 10 frames and returns false during them, because
        // nothing moves. After that the offset changes by one pixel per call. Forward motion has
        // no limit here, since drawText sets reverse once the text end is in view. Going back,
        // dropping below 0 clamps the offset to 0 and starts the next pause before scrolling
        // forward again.
        if (scrolling) {
            if (pauseFrames<10) { pauseFrames++; return false; }
            else {
                if (reverse) {
                    scrollOffset -= 1;
                    if (scrollOffset < 0) {
                        reverse = false;
                        scrollOffset = 0;
                        pauseFrames=0;
                    }
                } else scrollOffset += 1;
            }
        }
        return scrolling;
    }

    public void setTextAlign(Paint.Align align) {
        paint.setTextAlign(align);
        updateLayout();
        host.invalidate(bounds);
    }

    public void setBounds(int left,int top,int right,int bottom) {
        bounds.set(left,top,right,bottom);
        // The text size follows the box at 80% of its height, so a 50-pixel box gives size 40.
        // setTextSize triggers a relayout, and that is where scrolling is decided.
        setTextSize(bounds.height()*0.8f);
    }

    private void setTextSize(float size) {
        paint.setTextSize(size);
        updateLayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setText(String text) {
        // Re-layout and redraw happen only when the text differs, letter case included. Each
        // re-layout restarts the scroll at offset 0.
        if (!android.text.TextUtils.equals(this.text,text)) {
            this.text=text;
            updateLayout();
            host.invalidate(bounds);
        }
    }

    public Rect getVisibleRect() {
        // The drawn text width is clipped to the box, then placed by alignment. Centred text 40
        // wide in a box from 0 to 100 gives 30 to 70. Every call overwrites and returns the same
        // Rect object.
        int visibleWidth=textBounds.width();
        if (visibleWidth>bounds.width()) visibleWidth=bounds.width();
        if (paint.getTextAlign()==Paint.Align.LEFT)
            visibleRect.set(bounds.left,bounds.top,bounds.left+visibleWidth,bounds.bottom);
        else if (paint.getTextAlign()==Paint.Align.RIGHT)
            visibleRect.set(bounds.right-visibleWidth,bounds.top,bounds.right,bounds.bottom);
        else {
            int centerX=(bounds.left+(bounds.right-bounds.left)/2);
            visibleRect.set(centerX-visibleWidth/2,bounds.top,centerX+visibleWidth/2,bounds.bottom);
        }
        return visibleRect;
    }

    public void setTypeface(Typeface font,int style) {
        // A positive style builds a styled face from the given font or the default one. With style
        // 0 the font passes through unchanged, so a null font resets the paint to its default
        // typeface.
        if (style>0) {
            if (font==null) font=Typeface.defaultFromStyle(style);
            else font= Typeface.create(font,style);
        }
        paint.setTypeface(font);
    }

    public void setText(int resourceID) {
        // Unlike setText(String), this always relayouts, even for equal text, and does not
        // invalidate the host.
        text=context.getResources().getString(resourceID);
        updateLayout();
    }

    private void updateLayout() {
        // Every relayout restarts the marquee at offset 0 with a fresh pause and direction.
        scrollOffset=0;
        if (text==null || text.length()==0) {
            textBounds.set(0,0,0,0);
            scrolling=false;
            return;
        }
        // The widths array is reused when the length is unchanged, and getTextWidths refills it
        // either way.
        if (charWidths==null || charWidths.length!=text.length())
            charWidths=new float[text.length()];
        paint.getTextWidths(text,charWidths);
        // Bounds are measured on the text with one "i" appended, so the width compared with the
        // box is slightly larger than the text alone.
        String dummy=text+"i";
        paint.getTextBounds(dummy, 0, dummy.length(), textBounds);

        // Bounds of zero size never scroll. A later setBounds relayouts and decides again.
        if (bounds.width()>0 && bounds.height()>0)
            scrolling=textBounds.width()>bounds.width();
        else
            scrolling=false;
        reverse=false; pauseFrames=0;wasScrolling=false;
        if (scrolling) {
            leftBitmap=Bitmap.createBitmap(bounds.height()/2,bounds.height(), Bitmap.Config.ARGB_8888);
            rightBitmap=Bitmap.createBitmap(bounds.height()/2, bounds.height(), Bitmap.Config.ARGB_8888);
            leftCanvas=new Canvas(leftBitmap);
            rightCanvas=new Canvas(rightBitmap);
            pixelRow=new int[leftBitmap.getWidth()];
        }
        else {
            leftBitmap=null;rightBitmap=null; leftCanvas=null; rightCanvas=null;
            pixelRow=null;
        }
    }

    public int getBoundsHeight() {
        return bounds.height();
    }


    public void drawText(Canvas canvas) {
        int offset;
        // Nothing is drawn until both the box and the measured text have size.
        if (bounds.width()==0 || bounds.height()==0 || textBounds.width()==0 || textBounds.height()==0 ||
                text==null || text.length()==0)	return;

        //y = baseline that centers the text vertically in the bounds
        int y = (int) (bounds.top + bounds.height() / 2 - (paint.descent() + paint.ascent()) / 2);
        // Only left alignment scrolls. For the baseline above, top 0, height 50, ascent -30 and
        // descent 8 give y = 25 + 11 = 36.
        if (paint.getTextAlign()==Paint.Align.LEFT) {
            int startOffset = 0;
            int endOffset=0;int len;
            float xoffset = 0;
            //skip the characters that are scrolled out completely
            for (offset = 0, len = text.length(); offset < len && xoffset+charWidths[offset] < scrollOffset; offset++) {
                startOffset = offset + 1;
                xoffset += charWidths[offset];
            }
            // xoffset becomes the x of the first kept character relative to bounds.left, so it is
            // 0 or negative. With 10-pixel characters and scrollOffset 25, two characters are
            // skipped and xoffset goes from 20 to -5.
            xoffset-=scrollOffset;
            int overflowwidth=0;
            float restWidth=0;
            for (offset = startOffset, len = text.length(); offset < len; offset++) {
                restWidth += charWidths[offset];
            }
            // overflowwidth is how far the remaining text sticks out past the right edge, capped
            // at the fade bitmap width. It sets the width of the right fade, so that fade shrinks
            // to nothing as the end of the text scrolls in.
            if (xoffset+restWidth>bounds.width()) {
                overflowwidth=(int)(restWidth+xoffset)-bounds.width();
                if (overflowwidth>bounds.height()/2) overflowwidth=bounds.height()/2;
            }
            //find the first character that is not visible anymore
            float endXoffset=0;
            for (offset = startOffset, len = text.length(); offset < len; offset++) {
                // endOffset is exclusive and includes the character that crosses the right edge,
                // so that character is drawn in part.
                endOffset = offset + 1;
                endXoffset += charWidths[offset];
                if (xoffset+endXoffset>bounds.width()) break;
            }
            // Once the last character ends inside the box, the forward pass is over. reverse is
            // set with a fresh pause, and advanceScroll takes over from there.
            if (xoffset+endXoffset<bounds.width() && !reverse) {
                reverse=true; pauseFrames=0;
            }

            if (leftBitmap!=null) {
                // The left bitmap gets the same characters in bitmap-local coordinates, using y
                // minus bounds.top and starting at the same negative xoffset.
                leftBitmap.eraseColor(Color.TRANSPARENT);
                float curXoffset=xoffset;
                for (int i=startOffset;i<endOffset;i++) {
                    if (curXoffset+charWidths[i]>0)
                        leftCanvas.drawText(text,i,i+1,curXoffset,y-bounds.top,paint);
                    curXoffset+=charWidths[i];
                    if (curXoffset>(bounds.left+bounds.height()/2)) break;
                }
                // For the left fade, column xx of the first fadew columns in each row has its
                // alpha scaled by xx/fadew, so column 0 is transparent. fadew is scrollOffset
                // capped at the bitmap width, so the fade grows in as scrolling starts. For
                // example, width 25 and scrollOffset 5 scale columns 0 to 4 by 0/5 to 4/5.
                if (scrollOffset>0) {
                    int fadew = (scrollOffset > leftBitmap.getWidth()) ? leftBitmap.getWidth() : scrollOffset;
                    int h = leftBitmap.getHeight();
                    for (int yy = 0; yy < h; yy++) {
                        leftBitmap.getPixels(pixelRow, 0, leftBitmap.getWidth(), 0, yy, leftBitmap.getWidth(), 1);
                        for (int xx = 0; xx < fadew; xx++) {
                            int pix=pixelRow[xx];
                            // Shifting right by 24 bits and masking gives the alpha byte of the
                            // ARGB pixel. The three colour bytes are kept as they are.
                            int alpha=((pix>>16)>>8)&0xFF;
                            alpha=(alpha*xx)/fadew;
                            int color = Color.argb(alpha,(pix>>16)&0xFF,(pix>>8)&0xFF,(pix)&0xFF);
                            pixelRow[xx] = color;
                        }
                        leftBitmap.setPixels(pixelRow, 0, leftBitmap.getWidth(), 0, yy, leftBitmap.getWidth(), 1);
                    }
                }
                canvas.drawBitmap(leftBitmap,bounds.left,bounds.top,paint);
            }

            //Clip to the middle part, the edges are drawn by the fade bitmaps
            int rectright=0;
            // The middle text is clipped between the two bitmap strips, and rectright stops the
            // loop at the clip edge. This save is paired with the restore before the right bitmap
            // is drawn.
            if (leftBitmap!=null && rightBitmap!=null) {
                rectright=bounds.height()/2;
                canvas.save();
                canvas.clipRect(bounds.left+bounds.height()/2,bounds.top,bounds.right-bounds.height()/2,bounds.bottom);
            }
            paint.setShader(null);
            float curXoffset=xoffset + bounds.left;
            for (offset = startOffset; offset < endOffset; offset++) {
                if (curXoffset + charWidths[offset]>0) //optimize: not draw text not visible anyway
                    canvas.drawText(text, offset, offset + 1, curXoffset, y, paint);
                curXoffset += charWidths[offset];
                if (curXoffset>(bounds.right-rectright)) break;
            }
            if (rightBitmap!=null) {
                canvas.restore();
                rightBitmap.eraseColor(Color.TRANSPARENT);
                curXoffset=xoffset;
                for (int i=startOffset;i<endOffset;i++) {
                    // Characters reaching past the width minus height/2 go into the right bitmap,
                    // shifted left by that amount so that its column 0 lines up with the start of
                    // the right strip.
                    if (curXoffset+charWidths[i]>(bounds.width()-bounds.height()/2))
                        rightCanvas.drawText(text, i, i + 1, curXoffset-(bounds.width()-bounds.height()/2), y-bounds.top, paint);
                    curXoffset+=charWidths[i];
                    if (curXoffset>bounds.right) break;
                }
                // For the right fade, the last overflowwidth columns lose alpha in proportion to
                // their distance past to. With overflow 10 on a 25-wide bitmap, column 15 keeps
                // full alpha and column 24 keeps a tenth.
                if (overflowwidth>0) {
                    int h = rightBitmap.getHeight();
                    for (int yy = 0; yy < h; yy++) {
                        rightBitmap.getPixels(pixelRow, 0, leftBitmap.getWidth(), 0, yy, leftBitmap.getWidth(), 1);
                        for (int xx=rightBitmap.getWidth()-1,to=rightBitmap.getWidth()-overflowwidth;xx>=to;xx--) {
                            int pix=pixelRow[xx];
                            int alpha=((pix>>16)>>8)&0xFF;
                            alpha=alpha-(((xx-to)*alpha)/overflowwidth);
                            int color = Color.argb(alpha,(pix>>16)&0xFF,(pix>>8)&0xFF,(pix)&0xFF);
                            pixelRow[xx] = color;
                        }
                        rightBitmap.setPixels(pixelRow, 0, leftBitmap.getWidth(), 0, yy, leftBitmap.getWidth(), 1);
                    }
                }
                canvas.drawBitmap(rightBitmap,bounds.right-bounds.height()/2,bounds.top,paint);
            }

        }  else {
            // Right and centre alignment draw the whole string in one call using the paint's
            // alignment, and ignore scrollOffset.
            if (paint.getTextAlign()==Paint.Align.RIGHT) {
                canvas.drawText(text, bounds.right, y, paint);
            }
            else if (paint.getTextAlign()==Paint.Align.CENTER) {
                int centerX = (bounds.left + (bounds.right - bounds.left) / 2);
                canvas.drawText(text, centerX, y, paint);
            }
        }
    }
}
