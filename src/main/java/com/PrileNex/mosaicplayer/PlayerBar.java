/*
 * Draws a media player bar: a bar image scaled to the view width and sitting on its bottom edge,
 * seven buttons placed from an 800×216 reference layout, a thumb child that rides a curved track,
 * a progress fill and scene cue marks, all composed into an offscreen buffer. onLayout calls
 * loadBitmaps, which decodes the images, derives the scaled geometry and scans the track image
 * column by column for the track's edges; onLayout then places the buttons. Playback position
 * enters through setProgress or syncProgress, moves the thumb via moveThumb and reaches the buffer
 * through setProgressBar and redraw, while onDraw only copies that buffer to the screen.
 * createButtons must run before the first layout so that the buttons and the thumb exist.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Timer;

public class PlayerBar extends ViewGroup {
	int ticksUntilLongSkip;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Geometry and buffers are rebuilt only when the bounds change; a relayout with the same
		// bounds keeps the existing ones.
		if (! changed) return;

		viewWidth = right - left;
		viewHeight = bottom - top;
		// Bitmap.createBitmap rejects zero sizes, so a zero-size pass is skipped until real bounds
		// arrive.
		if (viewWidth == 0 || viewHeight == 0) return;

		loadBitmaps();
		// Buttons exist only after createButtons.
		if (controls != null) {
			// Radius and centres scale from the 800-wide reference by the view width alone,
			// vertical offsets too. At width 1600 the radius is 108 and the play button at
			// (400,100) is centred at x 800, barTop + 200.
			int cy, cx,
				btnRadius = 54*(right - left)/referenceSize.x;
			for (int i = 0; i < 7; i++) {
				cx = barWidth*buttonPositions[i].x/referenceSize.x;
				cy = barTop + barWidth*buttonPositions[i].y/referenceSize.x;
				controls[i].layout(cx - btnRadius + 2, cy - btnRadius + 2, cx + btnRadius + 1, cy + btnRadius + 1);
			}
		}
	}

	/**
	 * Only stores the flags and redraws nothing: hasMarkers gates both drawing and skipping to
	 * cues, markersVisible gates skipping only.
	 */
	public void setMarkerFlags(boolean scenesAvailable, boolean markersMode) {
		hasMarkers = scenesAvailable;
		markersVisible = markersMode;
	}

	public void setProgressAlpha(int alpha) {
		// Repaints only once loadBitmaps has made the buffers; before that the value waits for the
		// first redraw.
		if (progressAlpha != alpha) {
			progressAlpha = alpha;
			if (barBuffer != null) {
				redraw();
				thumb.invalidate();
			}
		}
	}

	/**
	 * Converts a fill fraction to the pixel width of the fill, which starts 3.5% in and covers the
	 * other 96.5% of the bar.
	 */
	private void setProgressBar(float newVal) {
		if (barBuffer == null) return;

		if (newVal == this.progressValue) return;
		this.progressValue = newVal;

		if (this.progressValue >= 0) {
			// For 0.4825 on a 1000 px bar this is (0.035 + 0.4656)*1000 = 500.
			int relPx = (int) ((startRatio + this.progressValue*0.965f)*barWidth);
			// A change too small to move the fill edge by a pixel skips the repaint.
			if (drawnWidth == relPx) return;
			drawnWidth = relPx;

		} else drawnWidth = 0;


		redraw();
	}

	int seekState;

	public void setProgress(float newVal) {
		// Updates while seeking are dropped, so the thumb stays where the drag put it.
		if (newVal < 0 || newVal > 1 || seeking) return;
		if (progress == newVal) return;
		progress = newVal;
		moveThumb((int) (progressStart + (progressEnd - progressStart)*newVal));
	}

	/**
	 * startRatio is the share of the width left bare at each end of the track; scaleMargin is the
	 * extra height computeSize adds to its first result.
	 */
	private final float startRatio = 0.035f, scaleMargin = 0.1f;
	private double scaleFactor = 1;
	/**
	 * Design coordinates of the bar image; buttonPositions are button centres in this space, left
	 * to right in the order createButtons fills controls.
	 */
	private Point referenceSize = new Point(800, 216);
	private Point[] buttonPositions = new Point[] {
		new Point(58, 126),
		new Point(172, 112),
		new Point(287, 104),
		new Point(400, 100),
		new Point(514, 104),
		new Point(628, 112),
		new Point(743, 126)
	};
	
	public PlayerBar(Context context) {
		super(context);
		init(context);
	}
	
	public PlayerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * onLayout places buttons only when controls exists, and redraw reads the thumb's position, so
	 * this must run before layout.
	 */
	public void createButtons() {
		controls = new Button[7];
		controls[0] = new Button(context);
		controls[0].setBackgroundResource(R.drawable.btn_shuffle);
		controls[1] = new Button(context);
		controls[1].setBackgroundResource(R.drawable.btn_prev);
		controls[2] = new Button(context);
		controls[2].setBackgroundResource(R.drawable.btn_back);
		controls[3] = new Button(context);
		controls[3].setBackgroundResource(R.drawable.btn_playpause);
		controls[4] = new Button(context);
		controls[4].setBackgroundResource(R.drawable.btn_forward);
		controls[5] = new Button(context);
		controls[5].setBackgroundResource(R.drawable.btn_next);
		controls[6] = new Button(context);
		controls[6].setBackgroundResource(R.drawable.btn_repeat);
		
		for (int i = 0; i < 7; i++) {
			addView(controls[i]);
		}

		shuffleButton = controls[0];
		repeatButton = controls[6];
		playPauseButton = controls[3];
		prevButton = controls[1];
		backButton = controls[2];
		forwardButton = controls[4];
		nextButton = controls[5];
		
		playDrawable = getResources().getDrawable(R.drawable.btn_playpause);
		pauseDrawable = getResources().getDrawable(R.drawable.btn_pause);
		
		for (int i = 0; i < 7; i++) {
			controls[i].setOnClickListener(buttonClickListener);
		}
		
		thumb = new DrawView(context);
		addView(thumb);
		thumb.setOnTouchListener(drawTouchListener);
		thumb.setOnDrawListener(drawListener);
		
		for (int i = 0; i < 7; i++) {
			controls[i].setOnTouchListener(buttonTouchListener);
		}

		updatePlayPause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int alphaFilter = 0xFF000000;
		
		boolean ret = true;
		// The band is tolerance added to the image-space track top and then scaled with it by
		// scaleFactor.
		int tolerance = getHeight()/5;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// A press on the track within that band seeks straight to the matching fraction of the
		// track.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				&& x > progressStart && x <= progressEnd) {
			int t = barTop + (int) ((trackTops[x] - tolerance)*scaleFactor);
			int b = barTop + (int) ((trackTops[x] + tolerance)*scaleFactor);
			if (y > t && y < b) {
				controller.getMosaicLibrary().seekToFraction((float) (x - progressStart)/(progressEnd - progressStart));
				return true;
			}
		}

		// Outside the track: only opaque parts of the bar image consume the touch
		if (barBuffer != null) {
			// Touch coordinates are mapped in proportion from the whole view onto the bar image
			// and clamped to its edges. The touch is consumed only where that pixel's alpha is
			// 255, so returning false elsewhere lets taps on transparent parts go to the parent.
			x = imageWidth*x/getWidth();
			y = imageHeight*y/getHeight();
			if (x < 0) x = 0;
			if (x > barImage.getWidth() - 1) x = barImage.getWidth() - 1;
			if (y < 0) y = 0;
			if (y > barImage.getHeight() - 1) y = barImage.getHeight() - 1;
			ret = (barImage.getPixel(x, y) & alphaFilter) == alphaFilter;
		}
		return ret;
	}
	
	private int[] trackTops;
	private int[] topEdges;
	private int[] bottomEdges;
	
	/**
	 * Returns {height with a 10% margin, bar height} for the width. It reads only the bounds of
	 * the nearer design image, without decoding pixels; a zero width gives {0, 0}.
	 */
	public int[] computeSize(int width) {
		int ret[] = new int[2];		
		if (width != 0) {
			// At width 600 both deviations are 0.25 and the 800 design wins, as it does in
			// loadBitmaps.
			int id = deviation(width, 480) < deviation(width, 800) ? R.drawable.playbar480 : R.drawable.playbar;
	
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), id, options);
			ret[0] = (int) (options.outHeight*width/options.outWidth*(1 + scaleMargin));
			ret[1] = options.outHeight*width/options.outWidth;
		}
		return ret;
	}
	
	private int imageWidth;
	private int imageHeight;
	private int barImageId;
	
	public void loadBitmaps() {
		int barId = R.drawable.playbar, trackId = R.drawable.trackbar;
		if (deviation(viewWidth, 800) > deviation(viewWidth, 480)) {
			barId = R.drawable.playbar480;
			trackId = R.drawable.trackbar480;
		}
		// The bar image is decoded on the first layout and again only when the width picks the
		// other design size.
		if (barImage == null || barImageId != barId) {
			barImage = BitmapFactory.decodeResource(context.getResources(), barId, null);
			barImageId = barId;
		}
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), trackId, null);
		
		imageWidth = barImage.getWidth();
		imageHeight = barImage.getHeight();
		
		barWidth = viewWidth;
		// The bar keeps its aspect ratio at the full view width, and barTop aligns it with the
		// view's bottom edge.
		scaledBarHeight = imageHeight*viewWidth/imageWidth;
		barTop = viewHeight - scaledBarHeight;
		scaleFactor = (double) viewWidth/imageWidth;
		// The thumb radius is 14% of the scaled bar height, and the track runs from 3.5% to 96.5%
		// of the width.
		thumbRadius = (int) (scaleFactor*imageHeight*0.14f);
		progressStart = (int) (viewWidth*startRatio);
		progressEnd = (int) (viewWidth*(1 - startRatio));
				
		scaledBar = Bitmap.createScaledBitmap(image, barWidth, (int) (image.getHeight()*scaleFactor), true);
		progressBitmap = Bitmap.createBitmap(scaledBar.getWidth(), scaledBar.getHeight(), Bitmap.Config.ARGB_8888);
		progressCanvas = new Canvas(progressBitmap);
		barBuffer = Bitmap.createBitmap(barWidth, scaledBarHeight, Bitmap.Config.ARGB_8888);
		barCanvas = new Canvas(barBuffer);
		// The new buffers are empty, so what moveThumb, setProgressBar and redraw kept to skip
		// unchanged values is dropped.
		lastLayoutX = drawnWidth = lastDrawnWidth = -1;
		progressValue = -2f;

		int drawableSize = (int) (scaleFactor*imageHeight*0.11f);
		Bitmap button = BitmapFactory.decodeResource(getResources(), R.drawable.trackbar_button);
		thumbImage = Bitmap.createBitmap(2*thumbRadius, 2*thumbRadius, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(thumbImage);
		// The button graphic is inset by bias on each side, so its diameter is 22% of the scaled
		// bar height inside a 28% square.
		int bias = thumbRadius - drawableSize;
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Rect dest = new Rect(bias, bias, thumbImage.getWidth() - bias, thumbImage.getHeight() - bias);
		c.drawBitmap(button, null, dest, paint);

		progressRect = new Rect(0, (int) (0.2f*scaledBarHeight), barWidth, scaledBarHeight);
		
		trackTops = new int[viewWidth];
		topEdges = new int[viewWidth];
		bottomEdges = new int[viewWidth];
		// pBl and pRd mask the blue and red channels of an ARGB pixel.
		int pBl = 0xFF,
			pRd = 0xFF0000,
			p, stage, h = image.getHeight(), w =
			image.getWidth();
		// Scan each column of the track image for the edges of its blue band
		for (int i = 0; i < viewWidth; i++) {
			trackTops[i] = 0;

			// Each view column samples the track image column at the same relative position.
			int x = i*w/viewWidth;
			stage = 0;
			for (int j = 0; j < h; j++) {
				p = image.getPixel(x, j);
				// Blue over 200 with red under 70 marks the band; its first such pixel from the
				// top is the top edge.
				if ((p & pBl) > 200 && (p & pRd)>>16 < 70) {
					topEdges[i] = j;
					stage = 1;
					break;
				}
			}
			// A column with no band ends the whole method here, leaving later columns at zero and
			// skipping the progress restore below.
			if (stage == 0) return;
			for (int j = topEdges[i] + 1; j < h; j++) {
				p = image.getPixel(x, j);
				// The bottom edge is the first pixel below the top edge with blue under 200 and
				// red over 70.
				if ((p & pBl) < 200 && (p & pRd)>>16 > 70) {
					bottomEdges[i] = j;
					stage = 2;
					break;
				}
			}
			if (stage == 1) return;
			
			for (int j = 0; j < h; j++) {
				p = image.getPixel(x, j);
				if ((p & pBl) > 200 && (p & pRd)>>16 < 70) {
					// The top edge plus 45% of the image height is the line the thumb centre
					// follows in moveThumb and the touch band centres on.
					trackTops[i] = j + (int) (0.45f*h);
					break;
				}
			}
		}

		// progress is set to -1 first so the equality check in setProgress does not skip it, and
		// the thumb is placed on the new geometry.
		if (progress != -1) {
			float t = progress;
			progress = -1;
			setProgress(t);
		}
	}
	
	int progressStart;
	int progressEnd;
	private Paint paint;

	public Rect progressRect;
	
	int thumbRadius;
	private int barTop;

	/**
	 * A single-step setting of 5 gives seekStepMs 5000; speeds scale by 200 and the delay by 5
	 * ticks.
	 */
	public void loadSettings() {
		shortSkipMs = PlayerSettings.getSeekInitialSpeed(context)*200;
		longSkipMs = PlayerSettings.getSeekSecondarySpeed(context)*200;
		smoothSeek = PlayerSettings.getSeekSecondarySpeedEnabled(context);
		longSkipDelayTicks = PlayerSettings.getSeekSecondaryDelay(context)*5;
		seekStepMs = PlayerSettings.getSeekSingleStep(context)*1000;
	}

	private int lastLayoutX = -1, lastAlphaState = -1;

	/**
	 * -2 differs from every fraction moveThumb passes for positions on the track, so the first
	 * call is not skipped.
	 */
	private float progressValue = -2f;
	private Bitmap barImage, barBuffer, scaledBar, progressBitmap;
	Bitmap thumbImage;
	private Canvas barCanvas, progressCanvas;
	private int barWidth, scaledBarHeight, drawnWidth, lastDrawnWidth = -1;

	/**
	 * Rebuilds barBuffer from scratch: the bar image, then the fill at progressAlpha, then cue
	 * marks, then invalidates the view.
	 */
	private void redraw() {
		if (barBuffer == null) return;

		barBuffer.eraseColor(Color.TRANSPARENT);
		// The fill layer is drawn 8.3% of the bar height below the bar image's top.
		int offset = (int) (0.083f*scaledBarHeight);
		paint.setFilterBitmap(true);
		barCanvas.drawBitmap(barImage, null, new Rect(0, 0, barWidth, scaledBarHeight), paint);
		if (progressAlpha != 255) paint.setAlpha(progressAlpha);
		else paint.setAlpha(0xFF);
		if (drawnWidth > 0) {
			int alphaState = this.progress != -1 && progressAlpha != 255 ? 1 : 0;
			// The fill layer, with the thumb image drawn into it, is re-rendered only when its
			// width or alpha state changed; otherwise the cached progressBitmap is reused.
			if (drawnWidth != lastDrawnWidth || alphaState != lastAlphaState) {
				lastAlphaState = alphaState;
				lastDrawnWidth = drawnWidth;
				progressBitmap.eraseColor(Color.TRANSPARENT);
				progressCanvas.save();
				progressCanvas.clipRect(0, 0, drawnWidth, progressBitmap.getHeight());
				progressCanvas.drawBitmap(scaledBar, 0, 0, null);
				progressCanvas.restore();
				// The thumb's layout position is converted to layer coordinates by removing barTop
				// and the layer offset.
				progressCanvas.drawBitmap(thumbImage, thumb.getLeft(), thumb.getTop() - offset - barTop, null);
			}
			barCanvas.drawBitmap(progressBitmap, 0, offset, paint);
		}
		if (progress >= 0) {
			ArrayList<Integer> sceneMarkers = null;
			// Drawing ignores markersVisible; only hasMarkers and hideMarkers decide it.
			if (hasMarkers && !markersSuppressed) {
				sceneMarkers = controller.getMosaicLibrary().getCueList();
			}
			if (sceneMarkers != null) {
				Rect r = new Rect();
				paint.setColor(Color.WHITE);
				int maxFrameIdx = controller.getMosaicLibrary().getCurrentItem().length;
				int shift = barWidth/200;
				if (shift < 1) shift = 1;
				// Each mark is 2*shift wide, e.g. 10 px on a 1200 px bar, and spans the scanned
				// band edges plus extra above and below.
				shift = barWidth/240;
				if (shift < 1) shift = 1;
				int extra = scaledBarHeight/20;

				if (extra < 4) extra = 4;
				if (maxFrameIdx > 0) {
					for (int i = 0; i < sceneMarkers.size(); i++) {
						// A cue at 500 of a length of 1000 on a 1000 px bar lands at 35 + 0.5*930
						// = 500.
						float pos = (float) sceneMarkers.get(i) / maxFrameIdx;
						int x = (int) (progressStart + pos*(progressEnd - progressStart));

						r.left = x - shift;
						r.top = (int) (topEdges[x]*scaleFactor) - extra + offset;
						r.right = x + shift;
						r.bottom = (int) (bottomEdges[x]*scaleFactor) + extra - 1 + offset;
						barCanvas.drawBitmap(cueImage, null, r, paint);
					}
				}
			}
		}
		// Restores full alpha on the shared paint after the faded layers.
		paint.setAlpha(0xFF);

		invalidate();
	}
	
	/**
	 * value indexes trackTops, so it must lie inside the view width.
	 */
	final void moveThumb(int value) {
		if (lastLayoutX == value || trackTops == null) return;
		lastLayoutX = value;
		
		int offset = (int) (trackTops[value]*scaleFactor);
		thumb.layout(value - thumbRadius, barTop + offset - thumbRadius,  
				value + thumbRadius, barTop + offset + thumbRadius);
				
		float p = (float) (value - progressStart)/(progressEnd - progressStart);
		progress = p;
		// Above 0.965 the expression equals p*p. With the 3.5% start in setProgressBar, the fill
		// edge stays under the thumb: p = 0.5 on a 1000 px view gives thumb x 500 and fill width
		// 500.
		setProgressBar(p < 0.965f ? p*(0.965f) : p*(p - 0.965f) + p*(0.965f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (barBuffer == null) return;
		
		canvas.drawBitmap(barBuffer, 0, barTop, null);
	}

	private void init(Context context) {
		controller = AppController.getInstance(context);
		
		// A ViewGroup skips onDraw unless willNotDraw is cleared.
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		setDrawingCacheEnabled(true);

		paint = new Paint();

		this.context = context;
		seeking = false;
		// -1 marks that no progress is known yet; loadBitmaps and redraw test for it.
		progress = -1;
		timer = null;

		cueImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.cue_sign, null);
	}
	
	/**
	 * Relative distance from the reference: 600 against 480 gives 0.25.
	 */
	private double deviation(int value, int reference) {
		return Math.abs(1 - (double) value/reference);
	}
	
	AppController controller;

	Context context;
	float progress;
	boolean seeking;
	private Button[] controls;
	Button repeatButton, shuffleButton, playPauseButton, prevButton, backButton, nextButton, forwardButton;
	Timer timer;
	View.OnClickListener buttonClickListener = new PlayerBarClickListener(this);
	View.OnTouchListener drawTouchListener = new SeekBarTouchListener(this);

	DrawCallback drawListener = new OverlayRenderer(this);
	private boolean hasMarkers, markersVisible, markersSuppressed;
	long lastUpdate = 0;

	View.OnTouchListener buttonTouchListener = new ButtonTouchListener(this);
	int shortSkipMs, longSkipMs, longSkipDelayTicks;
	private int seekStepMs, viewWidth, viewHeight;
	int progressAlpha = 255;
	boolean smoothSeek;
	private Drawable playDrawable;
	private Drawable pauseDrawable;
	private DrawView thumb;
	private Bitmap cueImage;
	
	/**
	 * With cues visible, forward goes to the first listed cue past the position plus a margin, and
	 * back to the last listed cue before it minus a margin. When the cues are in ascending order
	 * these are the neighbouring ones. With no such cue, or cues hidden, it seeks by the fixed
	 * step.
	 */
	void handleSkip(View skipButton) {
		ArrayList<Integer> sceneMarkers = null;
		int maxFrameIdx = 0;
		if (hasMarkers && markersVisible) {
			sceneMarkers = controller.getMosaicLibrary().getCueList();
			if (sceneMarkers != null) {
				maxFrameIdx = controller.getMosaicLibrary().getCurrentItem().length;
			}
		}
		if (skipButton == forwardButton) {
			if (sceneMarkers != null) {
				for (int i = 0; i < sceneMarkers.size(); i++) {
					float pos = (float) sceneMarkers.get(i) / maxFrameIdx;
					// The margin is 1000 units of the item length; at length 100000 it is 0.01 of
					// the track, so a cue just ahead is passed over.
					if (pos > progress + 1000.f / maxFrameIdx) {
						controller.getMosaicLibrary().seekToFraction(pos);
						return;
					}
				}
			}
			controller.getMosaicLibrary().seekForward(seekStepMs);
		}
		if (skipButton == backButton) {
			if (sceneMarkers != null) {
				for (int i = sceneMarkers.size(); i > 0; i--) {
					float pos = (float) sceneMarkers.get(i - 1) / maxFrameIdx;
					if (pos < progress - 1000.f / maxFrameIdx) {
						controller.getMosaicLibrary().seekToFraction(pos);
						return;
					}
				}
			}
			controller.getMosaicLibrary().seekBackward(seekStepMs);
		}
	}
	
	/**
	 * Suppression only affects drawing; handleSkip still jumps to cues while markersVisible is
	 * set.
	 */
	public void hideMarkers() {
		markersSuppressed = true;
		redraw();
	}

	public void showMarkers() {
		markersSuppressed = false;
		redraw();
	}
	
	/**
	 * Shows the pause image while playback is active and the play image otherwise.
	 */
	public void updatePlayPause() {
		playPauseButton.cancelLongPress();
		if (controller.getMosaicLibrary().getPlaybackEvents().isActive()) {
			ViewUtils.setBackground(playPauseButton, pauseDrawable);
		} else {
			ViewUtils.setBackground(playPauseButton, playDrawable);
		}
	}

	/**
	 * Ignored while seeking or when the library reports a value outside 0..1.
	 */
	public void syncProgress() {
		setProgress(controller.getMosaicLibrary().getProgress());
	}
}
