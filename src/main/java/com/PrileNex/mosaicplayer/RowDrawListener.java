/*
 * Paints the rows of the player page's playlist picker, using the flags, gradients and text
 * metrics held by PlaylistRowController. drawBackground sets the text size and textHeight, and
 * drawItem fills a row with the vertical gradient. drawItemRange draws a song's length label on
 * the right and its number, artist and title on the left, cut to fit and faded at the edge.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ImageUtils;

class RowDrawListener implements ItemPainter {
    final PlaylistRowController owner;

    RowDrawListener(PlaylistRowController owner) {
        this.owner = owner;
    }

    @Override
    public void drawItem(VerticalPicker picker, Canvas canvas, Paint paint, int width, int height, boolean first) {
        owner.topGradient.setBounds(0,0,width,height);
        owner.topGradient.draw(canvas);
    }

    @Override
    public void drawItemRange(VerticalPicker picker, Canvas canvas, Paint paint, int index, int width, int height, boolean first, Rect prevBounds, Rect textBounds) {
        com.PrileNex.mosaicplayer.playback.PlaylistItemDao si = null;
        // An index outside the song list leaves si null, and a "Row:" placeholder is drawn
        // instead.
        if (index>=0 & index<owner.playlist.songs.size()) {
            si = (com.PrileNex.mosaicplayer.playback.PlaylistItemDao)owner.playlist.songs.get(index);
        }
        if (si!=null) {
            int color;
            // first selects white, or light red for unsupported items; other rows use blue, or red
            // when unsupported.
            if (first) {
                if (!si.unsupported) {
                    color = Color.WHITE;
                } else {
                    color = Color.rgb(255,150,150);
                }
            } else {
                if (!si.unsupported) {
                    color = Color.rgb(51,183,232);
                } else {
                    color = Color.RED;
                }
            }
            paint.setColor(color);
            // Text is kept within 99% of the width; the length label's width is subtracted from
            // this limit.
            int widthLimit = (int)(width*0.99f);
            if (owner.showLength) {
                String lengthLabel = ImageUtils.formatDuration(si.length/1000);
                if (owner.showParentheses) {
                    lengthLabel = "("+lengthLabel+")";
                }
                paint.getTextBounds(lengthLabel,0,lengthLabel.length(),textBounds);
                // Three pixels of padding after the label.
                textBounds.right+=3;
                widthLimit-=textBounds.width();
                int lengthWidth = textBounds.width();
                // textBounds is left holding the label's drawn position.
                textBounds.left = widthLimit;
                textBounds.right = lengthWidth+widthLimit;
                // The baseline is centred in the row: with height 40 and textHeight 28 it sits at
                // 28 + 6 = 34.
                canvas.drawText(lengthLabel,widthLimit,owner.textHeight+(height-owner.textHeight)/2,paint);
            }
            int num;
            String pref = "";
            if (owner.showNumbers) {
                num = index+1;
                // Shuffled playlists show the stored position, matching
                // PlaylistAdapter.updateRowNumbers.
                if (owner.playlist.isShuffled()) {
                    num = si.position+1;
                }
                pref = Integer.toString(num)+". ";
            }
            if (owner.showArtist && ImageUtils.isNotEmpty(si.artistName)) {
                pref+=si.artistName+" - ";
            }
            pref+=si.title;
            // Find how many characters fit in the space left of the length label
            num = pref.length()+1;
            do {
                num--;
                paint.getTextBounds(pref,0,num,prevBounds);
                prevBounds.right+=3;
            } while (!(num<=0 || prevBounds.width()<=widthLimit));
            // Shifted to start at x 0, so that the fade test below compares the drawn width.
            prevBounds.offset(-prevBounds.left,0);
            if (num>0) {
                int ml = num;
                // When the text was cut, one more character is drawn and clipped at widthLimit, so
                // a partly visible glyph shows.
                if (num<pref.length()) ml++;
                canvas.save();
                canvas.clipRect(0,0,widthLimit,height);
                paint.setColor(color);
                canvas.drawText(pref,0,ml,0,owner.textHeight+(height-owner.textHeight)/2,paint);
                canvas.restore();
                // The fade covers the last 11% of the row width before widthLimit.
                int gradW = (int)(width*0.11f);
                // Fade out text that reaches the right edge
                if (prevBounds.width()>widthLimit-gradW) {
                    owner.leftGradient.setBounds(widthLimit-gradW,0,widthLimit,height);
                    owner.leftGradient.draw(canvas);
                    paint.setColor(Color.rgb(30,30,30));
                }
            }
        } else {
            canvas.drawText("Row:"+Integer.toString(index),0,owner.textHeight+(height-owner.textHeight)/2,paint);
        }
    }

    /**
     * Sets the text size to 90% of rowHeight and measures a sample time string. textHeight sets every
     * row's baseline and stays 0 until this has run.
     */
    @Override
    public void drawBackground(VerticalPicker picker, Canvas canvas, Paint paint, int width, int rowHeight) {
        paint.setColor(Color.rgb(51,183,232));
        paint.setTextSize((int)(rowHeight*0.9f));
        paint.setAntiAlias(true);
        // Starting at index 1 measures "2:34:56"; its height becomes textHeight.
        paint.getTextBounds("12:34:56",1,"12:34:56".length(),owner.textBounds);
        owner.textHeight = owner.textBounds.height();
    }
}
