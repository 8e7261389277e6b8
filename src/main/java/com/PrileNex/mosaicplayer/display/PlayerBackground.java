/*
 * Hosts a swipeable row of player views over a shared sliding background. It computes the control
 * rectangles and scaled icon bitmaps from the player area and routes touches to side tabs, a
 * display panel or page scrolling. A changed onLayout sizes the player area, places the player bar
 * and children, then calls layoutElements, after recycleBitmaps has freed the previous bitmaps. A
 * horizontal drag past the slop, once the idle delay after markUserAction has passed, calls
 * beginScroll, which hides the player views while the background slides; endScroll shows the
 * wrapped current view again. currentScreen and selectedIndex hold the page index shared by these
 * paths.
 */
package com.PrileNex.mosaicplayer.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.mosaicplayer.PlayerBar;
import com.PrileNex.mosaicplayer.PlayerView;
import com.PrileNex.mosaicplayer.OnRefreshListener;
import com.PrileNex.mosaicplayer.R;
import com.PrileNex.mosaicplayer.TabClickListener;
import com.PrileNex.mosaicplayer.TabTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The SlideView background is added as the first child in the constructor, and PlayerView children
 * follow it; a changed onLayout stretches the background over the full bounds and places every
 * PlayerView child in playerRect.
 */
public class PlayerBackground extends ViewGroup {
    /// TAG for logging
    static final String TAG = PlayerBackground.class.getSimpleName();
    /// Position of the bar centre line below the player top, as a fraction of the player width
    private final float centerRatioBase = 0.68f;
    /// Bitmap for the sleep icon
    public Bitmap sleepBitmap;
    /// Bitmap for the bottom select star on
    public Bitmap starOnBitmap;
    /// Bitmap for the bottom select star off
    public Bitmap starOffBitmap;
    /**
     * Weakly held OnRefreshListener set by setPanelListener; onTouchEvent calls it when a press
     * that began inside displayRect is released there, and does nothing once the listener has been
     * collected.
     */
    private WeakReference panelListenerRef;
    /**
     * Fraction of the view width the player area spans; onLayout insets the top and bottom by half
     * of the remainder, so a 1000 px wide view gets an inset of about 35 px, truncated to an int.
     */
    private float fillRatio = 0.93f;
    /**
     * Used by cancelPendingCallbacks, which clears every callback and message queued on it, so
     * setHandler has to run before that call.
     */
    private Handler handler;
    /// Pointer to PlayerBar view
    private PlayerBar playerBar = null;
    /// Bounds of the player bar
    private Rect barBounds = new Rect();
    long lastAnimationStepTime = 0;
    boolean animationStep = false;
    // Idle delay handling
    private long lastUserActionTime = 0;
    /**
     * Drags do not turn into page scrolls until this much time has passed since markUserAction;
     * onInterceptTouchEvent and onTouchEvent apply the same check.
     */
    private final long idleDelay = 1000; // ms
    /// The player bar rectangle
    public Rect barRect;
    // Track scroll
    int touchState = 0;
    // Offset for touch acceptance
    int touchSlop = 0;
    // Horizontal scroll position
    int scrollX = 0;
    /// Index variables for handling player selection.
    /// The target player index while scrolling
    private int selectedIndex = 0;
    /// The current player index
    int currentScreen = 0;
    boolean fpsBlink = false;
    /// Display FPS
    boolean showFPS = false;
    int fpsMin = 100;
    int fpsMax = 0;
    int fpsAverage = 0;
    int fpsSum = 0;
    int fpsFrameCount = 0;
    /// The velocity tracker variable for handling scrolling
    private VelocityTracker velocityTracker;
    /// The scrolling state variable
    boolean scrolling = false;
    /// The title rectangle
    public Rect titleRect;
    /// The display rectangle
    public Rect displayRect;
    /// The playlist display rectangle
    public Rect playlistRect;
    /**
     * Square at the right end of the bottom icon row, as tall as multiSelectRect and right-aligned
     * to barRect.right; set in layoutElements.
     */
    public Rect trailRect;
    /// The Scroller object
    Scroller scroller;
    // Context member
    private Context context;
    // Paint member
    Paint paint;
    // PorterDuffXfermode member for clearing
    PorterDuffXfermode clearMode;
    /**
     * Sliding background child created in the constructor; beginScroll seeds its scrollX from
     * currentScreen times its pageWidth, getPlayerBck returns its cacheBitmap, and a changed
     * onLayout calls its recycleBitmaps before laying it out over the whole view.
     */
    public SlideView backgroundView;
    /**
     * PlayerView instances in page order; indices into this list are the values held in
     * currentScreen and selectedIndex. A view can be listed without being a child
     * (attachPlayerView), and setActivePlayerViewByIndex and beginScroll add any such view as a
     * child.
     */
    public ArrayList playerViews;
    /**
     * Two slots each, one per bufferSize entry; endScroll recycles any non-null entry and clears
     * all four slots when a scroll finishes.
     */
    Bitmap[] previousBitmaps;
    Bitmap[] previousGlowBitmaps;
    /**
     * Arrow rectangles relative to the player area, computed in layoutElements; leftTouchRect and
     * rightTouchRect are built from them in this view's coordinates.
     */
    public Rect leftArrowRect, rightArrowRect;
    /**
     * Gets reset() when a scroll begins and release() when it ends; both calls are skipped while
     * it is null.
     */
    PlaylistChangeListener playlistChangeListener;
    /**
     * Set in groups of three by setTouchListeners; onTouchEvent reads a side's group on an
     * ACTION_DOWN inside that side's touch rectangle, so the group should be set before such a
     * touch arrives.
     */
    private WeakReference rightClickListenerRef;
    private WeakReference leftClickListenerRef;
    private WeakReference leftTouchListenerRef;
    private WeakReference rightTouchListenerRef;
    private WeakReference rightViewRef;
    private WeakReference leftViewRef;
    /**
     * Decoded at its resource size at the end of layoutElements, not scaled to any rectangle.
     */
    public Bitmap emptyPlaylistBitmap;
    // +-------------------------------------------------------------------------+
    // | Bitmaps and drawables
    public BitmapDrawable glowDrawable;
    /**
     * Icon drawables scaled exactly to eqRect and settingsRect; recycleBitmaps only drops these
     * references.
     */
    public BitmapDrawable eqDrawable;
    public BitmapDrawable settingsDrawable;
    /// The close button rectangle
    public Rect closeRect;
    /// Player rectangle inside the view
    public Rect playerRect = null;
    /**
     * The line is 2% of the player width wide and as tall as sliderButtonRect; the button is
     * sliderButtonRect wide with its source aspect ratio kept.
     */
    public Bitmap sliderLineBitmap;
    public Bitmap sliderButtonBitmap;
    // +-------------------------------------------------------------------------+
    // | Bitmaps
    public Bitmap unusedBitmapQ, unusedBitmapR, tabLeftBitmap, tabRightBitmap;
    /**
     * Decoded at its resource size in layoutElements and recycled by recycleBitmaps.
     */
    public Bitmap albumFrameBitmap;
    // Touch on arrows
    /// The left side touch rectangle
    public Rect leftTouchRect, rightTouchRect;
    /**
     * Absolute y of the bar centre line: playerRect.top plus 0.68 of the player width, so a 900 px
     * wide player starting at y 30 gives 30 + 612 = 642.
     */
    int centerY;
    /**
     * Width from the last onLayout; rightTouchRect is stretched out to it so the right tab reaches
     * the view edge.
     */
    private int viewWidth;
    /**
     * Player-local y where the bottom icon row begins: the player height minus 15% of its width.
     */
    int bottomY;
    /**
     * Two percent of the player width, used as the spacing between the bottom icons and between
     * the bar and that row.
     */
    private int gap = 0;
    public Rect nameRect;
    /**
     * Header row rectangles, centred 0.146 of the player width below the player top; glow, eq and
     * settings share a height of 0.13 of the width.
     */
    public Rect glowRect, eqRect, settingsRect;
    /**
     * Fifteen percent of barBounds height; sliderLineRect starts this far below barRect.top.
     */
    public int iconSize;
    public Rect sliderLineRect;
    public Rect sliderButtonRect;
    /**
     * First square of the bottom icon row; its side equals the row height and sets the width of
     * every square after it.
     */
    public Rect multiSelectRect;
    public Bitmap multiSelectGlowBitmap;
    public Bitmap multiSelectBitmap;
    public Bitmap unlockBitmap;
    /**
     * The row runs multiSelect, add, playlist, cue, unlock from barRect.left, each square placed
     * one gap after the previous one.
     */
    public Rect unlockRect;
    public Rect addRect;
    public Bitmap addGlowBitmap;
    public Bitmap addBitmap;
    public Bitmap cueGlowBitmap;
    public Bitmap cueBitmap;
    public Rect cueRect;
    /**
     * Edge strips at the left and right sides of the display band, sized from the player width.
     */
    public Rect leftEdgeRect;
    public Rect rightEdgeRect;
    public Bitmap playlistGlowBitmap;
    public Bitmap playlistBitmap;
    public Bitmap sleepGlowBitmap;
    /**
     * Both renderers are built in the constructor with this view passed in.
     */
    public ArtworkRenderer leftArtworkRenderer;
    public ArtworkRenderer rightArtworkRenderer;
    /**
     * Pairs of reusable objects allocated once in the constructor, one per bufferSize slot.
     */
    RectF[] gradientRects;
    Rect[] clipRects;
    private PointF[] arrowPoints;
    /**
     * Arrow width and height as fractions of the player width; both arrows use the same width
     * ratio. A 900 px wide player gives arrows int(61.2) = 61 px wide and int(356.4) = 356 px
     * tall.
     */
    private final float leftArrowWidthRatio = 0.068f;
    private final float arrowHeightRatio = 0.396f;
    /**
     * Horizontal speed in pixels per second measured on the last ACTION_UP of a scrolling gesture;
     * onTouchEvent compares it with plus and minus 1500.
     */
    int velocityX = 0;
    /**
     * Length of every paired array; the constructor fills indices 0 and 1 by hand and endScroll
     * clears both, so those lines must change together with this value.
     */
    private final int bufferSize = 2;
    /**
     * True from an ACTION_DOWN inside a side touch rectangle until its ACTION_UP; while set,
     * onTouchEvent forwards events to activeTouchListener and does no scrolling.
     */
    private boolean touchActive = false;
    /**
     * Set by an ACTION_DOWN inside displayRect that missed both side rectangles; cleared on the up
     * or when a drag becomes a scroll, so a swipe does not refresh the panel.
     */
    private boolean panelTouched = false;
    /**
     * Which side the current forwarded gesture began on; the ACTION_UP only becomes a click when
     * it lands back on that side.
     */
    private boolean leftTouchedByTab = false;
    private boolean rightTouchedByTab = false;
    private TabTouchListener activeTouchListener = null;
    private TabClickListener activeClickListener = null;
    private View activeView = null;
    /**
     * Rebuilt on every changed layout: vertical, from dark grey to white over half the player
     * height, mirrored beyond it.
     */
    LinearGradient[] gradients;
    Paint[] shadowPaints;
    /// Enables debug logging
    protected boolean logEnabled = false;
    /**
     * Both entries are set to -1 when a scroll begins.
     */
    int[] lastDrawnChild = new int[2];
    /// X position of the last handled touch event
    private float downX;

    /**
     * Creates the renderers and the paired scratch objects, then adds the SlideView before any
     * player view, so player views added later draw above it.
     */
    public PlayerBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        leftArtworkRenderer = new LeftArtworkRenderer(this);
        rightArtworkRenderer = new RightArtworkRenderer(this);
        this.context = context;
        paint = new Paint();
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // With CLEAR mode, anything drawn with this paint erases its pixels to transparent.
        paint.setXfermode(clearMode);
        gradientRects = new RectF[bufferSize];
        gradientRects[0] = new RectF();
        gradientRects[1] = new RectF();
        clipRects = new Rect[bufferSize];
        clipRects[0] = new Rect();
        clipRects[1] = new Rect();
        arrowPoints = new PointF[bufferSize];
        arrowPoints[0] = new PointF();
        arrowPoints[1] = new PointF();
        shadowPaints = new Paint[bufferSize];
        shadowPaints[0] = new Paint();
        shadowPaints[1] = new Paint();
        backgroundView = new SlideView(this, context, attrs);
        addView(backgroundView);
        previousBitmaps = new Bitmap[bufferSize];
        previousGlowBitmaps = new Bitmap[bufferSize];
        for (int i = 0; i < bufferSize; i++) {
            previousBitmaps[i] = null;
            previousGlowBitmaps[i] = null;
        }
        playerViews = new ArrayList();
        playerRect = new Rect();
        multiSelectGlowBitmap = null;
        multiSelectBitmap = null;
        unusedBitmapQ = null;
        unusedBitmapR = null;
        addGlowBitmap = null;
        addBitmap = null;
        playlistGlowBitmap = null;
        playlistBitmap = null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener itself for the panel
     * refresh to keep working.
     */
    public void setPanelListener(OnRefreshListener panelListener) {
        this.panelListenerRef = new WeakReference(panelListener);
    }

    /**
     * All three references for one side are replaced together and held weakly, so the caller must
     * keep the view and listeners alive for that tab to respond.
     */
    public void setTouchListeners(boolean isLeft, View activeView, TabTouchListener activeTouchListener, TabClickListener activeClickListener) {
        if (isLeft) {
            leftViewRef = new WeakReference(activeView);
            leftTouchListenerRef = new WeakReference(activeTouchListener);
            leftClickListenerRef = new WeakReference(activeClickListener);
        } else {
            rightViewRef = new WeakReference(activeView);
            rightTouchListenerRef = new WeakReference(activeTouchListener);
            rightClickListenerRef = new WeakReference(activeClickListener);
        }
    }

    /**
     * Clears every pending callback and message on the handler from setHandler.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set the PlayerBar view pointer.
     *
     * @param playerBar The PlayerBar to be connected to the PlayerBackground instance
     */
    public void setPlayerBar(PlayerBar playerBar) {
        this.playerBar = playerBar;
    }

    /**
     * Enables or disables the FPS display.
     *
     * @param status The new display state
     */
    public void setDisplayFPS(boolean status) {
        this.showFPS = status;
    }

    // Reset the idle timer
    public void markUserAction() {
        // Starts the idle window: for idleDelay milliseconds after this call, horizontal drags do
        // not begin a page scroll.
        lastUserActionTime = System.currentTimeMillis();
    }

    public void setOnPlaylistChangeListener(PlaylistChangeListener playlistChangeListener) {
        this.playlistChangeListener = playlistChangeListener;
    }

    /**
     * Maps fractions to absolute coordinates, scaling both axes by the player width so shapes keep
     * their proportions; (1, 0.233) on a 900 px wide player at (50, 30) gives (950, 30 + 209) =
     * (950, 239).
     */
    private Point scaledPoint(float x, float y) {
        Point retval = new Point();
        retval.x = playerRect.left + (int) (playerRect.width() * x);
        retval.y = playerRect.top + (int) (playerRect.width() * y);
        return retval;
    }

    /**
     * Returns the background view's cacheBitmap field as it stands.
     */
    public Bitmap getPlayerBck() {
        return backgroundView.cacheBitmap;
    }

    /**
     * Registers the view and then adds it as a child, so onLayout and refreshPlayerViews reach it.
     */
    public void addPlayerView(PlayerView playerView) {
        this.attachPlayerView(playerView);
        this.addView(playerView);
    }

    /**
     * Registers without adding as a child. The view is laid out here only if playerRect already
     * has a size, because onLayout lays out children only.
     */
    public void attachPlayerView(PlayerView playerView) {
        playerView.setPlayerBackground(this);
        this.playerViews.add(playerView);
        Rect rect = this.playerRect;
        if (rect.width() > 0 && rect.height() > 0) {
            playerView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void removePlayerView(PlayerView playerView) {
        this.playerViews.remove(playerView);
        this.removeView(playerView);
    }

    public int getPlayerViewCount() {
        return this.playerViews.size();
    }

    /**
     * Returns null for any position outside 0 to size minus 1.
     */
    public PlayerView getPlayerView(int position) {
        if (0 <= position && position < this.playerViews.size()) {
            return (PlayerView) this.playerViews.get(position);
        }
        return null;
    }

    /**
     * Shows and resumes each view whose playlist id matches and hides the rest, leaving
     * currentScreen and selectedIndex on the last match.
     */
    public PlayerView activatePlayerById(long playerId) {
        PlayerView retval = null;
        for (int i = 0, count = this.getPlayerViewCount(); i < count; ++i) {
            PlayerView playerView = (PlayerView) this.playerViews.get(i);
            if (playerView.getPlayListID() == playerId) {
                retval = playerView;
                this.currentScreen = i;
                selectedIndex = i; // Set local value as well
                playerView.setVisibility(View.VISIBLE);
                playerView.onResumeView();
            } else {
                playerView.setVisibility(View.GONE);
            }
        }

        // No id matched, so the first page is shown instead.
        if (retval == null) {
            retval = (PlayerView) this.playerViews.get(0);
            this.currentScreen = 0;
            selectedIndex = 0;
            retval.setVisibility(View.VISIBLE);
            retval.onResumeView();
        }

        return retval;
    }

    /**
     * indexOf gives -1 for a view not in the list, which the next method maps to the last page.
     */
    public void setActivePlayerView(PlayerView activePlayerView) {
        this.setActivePlayerViewByIndex(this.playerViews.indexOf(activePlayerView));
    }

    /**
     * First adds any detached player view and hides every view, then shows and resumes only the
     * chosen one.
     */
    public void setActivePlayerViewByIndex(int activePlayerIndex) {
        for (int i = 0, playerViewCount = this.playerViews.size(); i < playerViewCount; ++i) {
            PlayerView playerView = (PlayerView) this.playerViews.get(i);
            if (playerView.getParent() == null) {
                this.addView(playerView);
            }
            playerView.setVisibility(View.GONE);
        }

        int count = this.getPlayerViewCount();
        // With no player views, currentScreen and selectedIndex keep their previous values.
        if (count == 0) {
            return;
        }

        // -1 selects the last page: with 4 views, -1 + 4 = 3. Other indices are stored as given,
        // and an index outside the list leaves every view hidden.
        int activeIndex = activePlayerIndex == -1 ? activePlayerIndex + count : activePlayerIndex;
        this.currentScreen = activeIndex;
        selectedIndex = activeIndex; // Keep local in sync

        for (int i = 0; i < count; ++i) {
            PlayerView playerView = (PlayerView) this.playerViews.get(i);
            if (i == activeIndex) {
                playerView.setVisibility(View.VISIBLE);
                playerView.onResumeView();
            } else {
                playerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Player-local rectangle with x scaled by the player width and y by its height; a zero bottom
     * makes it a square whose side is its width.
     */
    private Rect computeRect(float left, float top, float right, float bottom) {
        Rect rect = new Rect();
        rect.left = (int) (playerRect.width() * left);
        rect.top = (int) (playerRect.height() * top);
        rect.right = (int) (playerRect.width() * right);
        if (bottom != 0.0f)
            rect.bottom = (int) (playerRect.height() * bottom);
        else
            rect.bottom = rect.top + rect.width();
        return rect;
    }

    /**
     * Scales all four edges by the player width so the shape does not depend on the player height;
     * closeRect (0.07, 0.006, 0.46, 0) on a 900 px wide player gives left 63, top 5, right 414 and
     * a square bottom of 5 + 351 = 356.
     */
    private Rect computeRectByWidth(float left, float top, float right, float bottom) {
        Rect rect = new Rect();
        rect.left = (int) (playerRect.width() * left);
        rect.top = (int) (playerRect.width() * top);
        rect.right = (int) (playerRect.width() * right);
        if (bottom != 0.0f)
            rect.bottom = (int) (playerRect.width() * bottom);
        else
            rect.bottom = rect.top + rect.width();
        return rect;
    }

    /**
     * Top and sides are scaled by the width, but the bottom is measured up from the player bottom:
     * a 900 by 1500 player with bottom 0.86 gives 1500 - 126 = 1374.
     */
    private Rect computeBottomRect(float left, float top, float right, float bottom) {
        Rect rect = new Rect();
        rect.left = (int) (playerRect.width() * left);
        rect.top = (int) (playerRect.width() * top);
        rect.right = (int) (playerRect.width() * right);
        if (bottom != 0.0f)
            rect.bottom = (int) (playerRect.height() - playerRect.width() * (1.0f - bottom));
        else
            rect.bottom = rect.top + rect.width();
        return rect;
    }

    /**
     * Makes a transparent bitmap the size of bounds and draws the resource at its top, scaled to
     * the full width with its aspect kept; a 200 by 100 resource in 76 by 117 bounds fills 76 by
     * 38 and leaves the rest empty, and a taller result is cut off.
     */
    public static Bitmap createGlowBitmap(Context context, int resId, Rect bounds) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap retval = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retval);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Multiplying before dividing keeps integer precision in the scaled height.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, bounds.width(), bitmap.getHeight() * bounds.width() / bitmap.getWidth()), paint);
        return retval;
    }

    /**
     * Release unused Bitmaps
     */
    public void recycleBitmaps() {
        // Each bitmap is recycled only when non-null and then set to null, so a second call does
        // nothing more; the three drawables are only dropped.
        glowDrawable = null;
        eqDrawable = null;
        settingsDrawable = null;
        if (albumFrameBitmap != null) {
            albumFrameBitmap.recycle();
            albumFrameBitmap = null;
        }
        if (sliderLineBitmap != null) {
            sliderLineBitmap.recycle();
            sliderLineBitmap = null;
        }
        if (sliderButtonBitmap != null) {
            sliderButtonBitmap.recycle();
            sliderButtonBitmap = null;
        }

        if (starOnBitmap != null) {
            starOnBitmap.recycle();
            starOnBitmap = null;
        }

        if (starOffBitmap != null) {
            starOffBitmap.recycle();
            starOffBitmap = null;
        }

        if (multiSelectGlowBitmap != null) {
            multiSelectGlowBitmap.recycle();
            multiSelectGlowBitmap = null;
        }

        if (multiSelectBitmap != null) {
            multiSelectBitmap.recycle();
            multiSelectBitmap = null;
        }

        if(playlistGlowBitmap != null) {
        	playlistGlowBitmap.recycle();
        	playlistGlowBitmap = null;
        }
        if(playlistBitmap != null) {
        	playlistBitmap.recycle();
        	playlistBitmap = null;
        }
        if(cueGlowBitmap != null) {
        	cueGlowBitmap.recycle();
        	cueGlowBitmap = null;
        }
        if(cueBitmap != null) {
        	cueBitmap.recycle();
        	cueBitmap = null;
        }
        if(unlockBitmap != null) {
        	unlockBitmap.recycle();
        	unlockBitmap = null;
        }
    }

    /**
     * Reads playerRect and barBounds, so onLayout must set both first. Rectangles are relative to
     * the player area except leftTouchRect and rightTouchRect, which are moved into this view's
     * coordinates for hit tests. Every bitmap is decoded again on each call.
     */
    private void layoutElements() {
        int canvasWidth = playerRect.width();
        int iconWidth = (int) (canvasWidth * 0.15f);

        bottomY = playerRect.height() - iconWidth;
        gap = (int) (playerRect.width() * 0.02f);
        // Only the sides come from the ratios; the top is set to 70% down barBounds, converted to
        // player-local y (barBounds top 500, height 200, player top 30 gives 610), and the bottom
        // sits one gap above the icon row.
        barRect = computeBottomRect(0.03f, 0.5f, 0.97f, 0.86f);
        barRect.top = barBounds.top + (int) (barBounds.height() * 0.7f) - playerRect.top;
        barRect.bottom = bottomY - gap;
        titleRect = computeRectByWidth(0.025f, 0.0233f, 0.62f, 0.0516f);
        displayRect = computeRectByWidth(0.f, 0.233f, 1.f, 0.633f);
        closeRect = computeRectByWidth(0.07f, 0.006f, 0.46f, 0.0f);
        // The row height is the player height minus one gap minus bottomY plus one gap, and the
        // right edge is set from that height to make a square.
        multiSelectRect = new Rect();
        multiSelectRect.top = bottomY + gap;
        multiSelectRect.left = barRect.left;
        multiSelectRect.bottom = playerRect.height() - gap;
        multiSelectRect.right = multiSelectRect.left + multiSelectRect.height();

        // Each later square copies the row's top and bottom and takes multiSelectRect's width, so
        // the squares stay equal.
        addRect = new Rect();
        addRect.top = multiSelectRect.top;
        addRect.left = multiSelectRect.right + gap;
        addRect.right = addRect.left + multiSelectRect.width();
        addRect.bottom = multiSelectRect.bottom;
        
        playlistRect = new Rect();
        playlistRect.top = multiSelectRect.top;
        playlistRect.left = addRect.right + gap;
        playlistRect.right = playlistRect.left + multiSelectRect.width();
        playlistRect.bottom = multiSelectRect.bottom;

        cueRect = new Rect();
        cueRect.top = multiSelectRect.top;
        cueRect.left = playlistRect.right + gap;
        cueRect.right = cueRect.left + multiSelectRect.width();
        cueRect.bottom = multiSelectRect.bottom;

        unlockRect = new Rect();
        unlockRect.top = multiSelectRect.top;
        unlockRect.left = cueRect.right + gap;
        unlockRect.right = unlockRect.left + multiSelectRect.width();
        unlockRect.bottom = multiSelectRect.bottom;

        trailRect = new Rect();
        trailRect.top = multiSelectRect.top;
        trailRect.bottom = multiSelectRect.bottom;
        trailRect.left = barRect.right - trailRect.height();
        trailRect.right = barRect.right;
        // Name and header icons are centred on the same line; the name spans 0.14 of the width
        // vertically, the icons 0.13.
        nameRect = computeRectByWidth(0.03f, 0.146f - 0.07f, 0.51f, 0.146f + 0.07f);
        glowRect = computeRectByWidth(0.67f, 0.146f - 0.065f, 0.755f, 0.146f + 0.065f);
        eqRect = computeRectByWidth(0.8f, 0.146f - 0.065f, 0.885f, 0.146f + 0.065f);
        settingsRect = computeRectByWidth(0.9f, 0.146f - 0.065f, 0.985f, 0.146f + 0.065f);
        iconSize = (int) (barBounds.height() * 0.15f);
        // The vertical ratios are overwritten below, so both slider rectangles end at
        // barRect.bottom, and the line starts iconSize below barRect.top.
        sliderButtonRect = computeBottomRect(0.9205f, 0.87f, 0.9795f, 0.86f);
        sliderLineRect = computeBottomRect(0.88f, 0.87f, 1.00f, 0.86f);
        sliderLineRect.top = barRect.top + iconSize;
        sliderLineRect.bottom = barRect.bottom;
        sliderButtonRect.bottom = barRect.bottom;
        leftEdgeRect = computeRectByWidth(0.0f, 0.241f, 0.068f, 0.63699996f);
        rightEdgeRect = computeRectByWidth(0.9422f, 0.241f, 1.00f, 0.63699996f);
        leftArrowRect = new Rect();
        rightArrowRect = new Rect();
        // Subtracting playerRect.left - 1 from the absolute x leaves 1, so the left arrow starts 1
        // px inside the player; the right arrow below ends at width - 1.
        Point leftTopArrow = scaledPoint(0.f, 0.233f);
        leftTopArrow.x -= playerRect.left - 1;
        leftTopArrow.y -= playerRect.top;

        leftArrowRect.set(leftTopArrow.x, leftTopArrow.y, leftTopArrow.x + (int) (playerRect.width() * leftArrowWidthRatio), leftTopArrow.y + (int) (playerRect.width() * arrowHeightRatio));
        Point rightTopArrow = scaledPoint(1.f, 0.233f);
        rightTopArrow.x -= playerRect.left + 1;
        rightTopArrow.y -= playerRect.top;
        rightArrowRect.set(rightTopArrow.x - (int) (playerRect.width() * leftArrowWidthRatio), rightTopArrow.y, rightTopArrow.x, rightTopArrow.y + (int) (playerRect.width() * arrowHeightRatio));
        // Each touch rectangle is the arrow widened inward by one more arrow width, moved into
        // view coordinates and stretched to the view edge. Player left 50 with the arrow at 1 to
        // 62 gives 0 to 173.
        leftTouchRect = new Rect();
        rightTouchRect = new Rect();
        leftTouchRect.set(leftArrowRect);
        leftTouchRect.right += leftArrowRect.width();
        leftTouchRect.offset(playerRect.left, playerRect.top);
        leftTouchRect.left = 0;
        rightTouchRect.set(rightArrowRect);
        rightTouchRect.left -= rightArrowRect.width();
        rightTouchRect.offset(playerRect.left, playerRect.top);
        rightTouchRect.right = viewWidth;
        // +-------------------------------------------------------------------------+
        // | Load bitmaps
        glowDrawable = new BitmapDrawable(getResources(), createGlowBitmap(context, R.drawable.glowlib, glowRect));

        albumFrameBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.album_frame);
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.eq);
        // Icons are scaled exactly to their rectangles, so the aspect ratio of the source is not
        // kept.
        Bitmap bitmap = Bitmap.createScaledBitmap(iconBitmap, eqRect.width(), eqRect.height(), true);
        eqDrawable = new BitmapDrawable(getResources(), bitmap);
        iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.glowsettings);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, settingsRect.width(), settingsRect.height(), true);
        settingsDrawable = new BitmapDrawable(getResources(), bitmap);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sliderline);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, (int) (playerRect.width() * 0.02f), sliderButtonRect.height(), true);
        sliderLineBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sliderbtn);
        // The height follows the source aspect ratio at sliderButtonRect width, computed with
        // integers.
        bitmap = Bitmap.createScaledBitmap(iconBitmap, sliderButtonRect.width(), iconBitmap.getHeight() * sliderButtonRect.width() / iconBitmap.getWidth(), true);
        sliderButtonBitmap = bitmap;
        // Stars are squares whose side is 6% of the player width; only tmpRect's width is used.
        Rect tmpRect = computeRect(0.0f, 0.0f, 0.06f, 0.06f);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_off);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, tmpRect.width(), tmpRect.width(), true);
        starOffBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_on);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, tmpRect.width(), tmpRect.width(), true);
        starOnBitmap = bitmap;

        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.multiselect_glow);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, multiSelectRect.width(), multiSelectRect.height(), true);
        multiSelectGlowBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.multiselect);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, multiSelectRect.width(), multiSelectRect.height(), true);
        multiSelectBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_add_glow);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, addRect.width(), addRect.height(), true);
        addGlowBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_add);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, addRect.width(), addRect.height(), true);
        addBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_playlistglow);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, playlistRect.width(), playlistRect.height(), true);
        playlistGlowBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_playlist);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, playlistRect.width(), playlistRect.height(), true);
        playlistBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_cue_glow);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, cueRect.width(), cueRect.height(), true);
        cueGlowBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pv_cue);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, cueRect.width(), cueRect.height(), true);
        cueBitmap = bitmap;
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unlock);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, unlockRect.width(), unlockRect.height(), true);
        unlockBitmap = bitmap;
        
        // The sleep bitmaps take cueRect's size.
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_glow);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, cueRect.width(), cueRect.height(), true);
        sleepGlowBitmap = bitmap;
        
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sleep);
        bitmap = Bitmap.createScaledBitmap(iconBitmap, cueRect.width(), cueRect.height(), true);
        sleepBitmap = bitmap;
        
        emptyPlaylistBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.emptypl);
    }

    /**
     * All sizing runs only when changed is true; otherwise children keep the positions from the
     * last changed layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.viewWidth = r - l;
        int viewHeight = b - t;

        if (changed) {
            // Old bitmaps are freed before any return, so a zero-sized layout leaves no bitmaps
            // and keeps the previous rectangles.
            this.backgroundView.recycleBitmaps();
            recycleBitmaps();
            System.gc();
            if (this.viewWidth == 0 || viewHeight == 0)
                return;

            // Keep the player area at an aspect ratio of at most 1.7
            int verticalGap = (int) (this.viewWidth * (1.f - this.fillRatio) / 2.f);
            int horizontalGap;
            // A 1000 by 1500 view has ratio 1.5 < 1.7, so the side inset is int(1000 - 882.35) / 2
            // = 58 and the player is 884 px wide; in taller views the side inset equals the top
            // inset.
            if ((float) viewHeight / this.viewWidth < 1.7f) {
                horizontalGap = (int) (this.viewWidth - viewHeight / 1.7f) / 2;
            } else {
                horizontalGap = verticalGap;
            }
            this.playerRect.set(l + horizontalGap, t + verticalGap, r - horizontalGap, b - verticalGap);
            // Gradients are rebuilt because their span depends on the new player height.
            this.gradients = new LinearGradient[bufferSize];
            this.gradients[0] = new LinearGradient
                    (0.f, 0.f, 0.f, playerRect.height() / 2, Color.rgb(60, 60, 60), Color.WHITE, Shader.TileMode.MIRROR);
            this.gradients[1] = new LinearGradient
                    (0.f, 0.f, 0.f, playerRect.height() / 2, Color.rgb(60, 60, 60), Color.WHITE, Shader.TileMode.MIRROR);
            centerY = playerRect.top + (int) (playerRect.width() * this.centerRatioBase);
            // res[0] sets the bar height and res[1] sets both the offset and the barBounds height.
            // With res {120, 200} and centerY 642, both bottoms are at 802, the bar top at 682 and
            // barBounds top at 602.
            if (this.playerBar != null) {
                int[] res = this.playerBar.computeSize(this.viewWidth);
                this.playerBar.layout(l, centerY + res[1] * 8 / 10 - res[0], r, centerY + res[1] * 8 / 10);
                this.barBounds.set(l, centerY + res[1] * 8 / 10 - res[1], r, centerY + res[1] * 8 / 10);
            }

            // Must follow the barBounds update because barRect and iconSize are derived from it;
            // without a player bar, barBounds keeps its earlier value.
            layoutElements();

            this.backgroundView.layout(l, t, r, b);

            Rect rect = playerRect;
            int count = this.getChildCount();
            // Only player view children are placed in playerRect; the background keeps the full
            // bounds.
            for (int i = 0; i < count; ++i) {
                View view = this.getChildAt(i);
                if (view instanceof PlayerView) {
                    view.layout(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
        }
    }

    /**
     * Reaches only player views that are children, not ones that are merely listed.
     */
    public void refreshPlayerViews() {
        for (int i = 0, count = this.getChildCount(); i < count; ++i) {
            View view = this.getChildAt(i);
            if (view instanceof PlayerView) {
                ((PlayerView) view).updateControls();
            }
        }
    }

    /**
     * Cancels the background's pending callbacks on every call; the rest runs only when a scroll
     * starts. It turns background drawing on, syncs selectedIndex and the background offset to
     * currentScreen (page 2 at pageWidth 900 gives 1800) and hides all player views so only the
     * background shows while sliding.
     */
    private void beginScroll() {
    	backgroundView.handler.removeCallbacksAndMessages(null);
        if (!this.scrolling) {
            this.scrolling = true;
            this.backgroundView.setWillNotDraw(false);
            lastDrawnChild[0] = -1;
            lastDrawnChild[1] = -1;
            if (logEnabled) Log.d(TAG, "Current screen : " + this.currentScreen);
            this.selectedIndex = this.currentScreen;
            if (playlistChangeListener != null) playlistChangeListener.reset();
            this.backgroundView.scrollX = this.currentScreen * this.backgroundView.pageWidth;
            this.scrollX = (int) backgroundView.scrollX;
            backgroundView.pendingIndex = -1;
            this.backgroundView.invalidate();

            // Hide internal view
            for (int i = 0, count = this.playerViews.size(); i < count; ++i) {
                PlayerView view = (PlayerView) this.playerViews.get(i);
                if (view.getParent() == null) {
                    this.addView(view);
                }
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when no touch is being tracked and a scroll is running. currentScreen is wrapped
     * into 0 to count minus 1 so paging past either end cycles: with 3 views, -1 % 3 is -1 in
     * Java, plus 3 gives 2, and 4 % 3 gives 1.
     */
    final void endScroll() {
        if (this.touchState == 0 && this.scrolling) {
            this.scrolling = false;
            int count = this.getPlayerViewCount();
            PlayerView view = null;
            if (count > 0) {
                int childIndex = this.currentScreen % count;
                childIndex = childIndex < 0 ? childIndex + count : childIndex;
                this.currentScreen = childIndex;
                view = this.getPlayerView(childIndex);
            }

            if (view != null) {
                view.updateAnimations(true);
                view.setVisibility(View.VISIBLE);
                view.onResumeView();
            }

            if (this.playlistChangeListener != null) {
                this.playlistChangeListener.release();
            }

            // The per-scroll bitmaps are recycled and all four slots cleared so the next scroll
            // starts empty.
            Bitmap bitmap = this.previousBitmaps[0];
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = this.previousBitmaps[1];
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = this.previousGlowBitmaps[0];
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = this.previousGlowBitmaps[1];
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.previousBitmaps[0] = null;
            this.previousBitmaps[1] = null;
            this.previousGlowBitmaps[0] = null;
            this.previousGlowBitmaps[1] = null;
        }
    }

    /**
     * delta is the pixel distance from scrollX to page which at this view's width; width 1000,
     * scrollX 1300 and which 2 give 700 over 600 ms. When delta is zero neither the scroller nor
     * beginScroll is started.
     */
    public void scrollToScreen(int which) {
        int delta = this.getWidth() * which - this.scrollX;
        if (delta != 0) {
            this.scroller.startScroll(this.scrollX, 0, delta, 0, 600);
            this.beginScroll();
        }
    }

    private void snapToNearestScreen() {
        int width = this.getWidth();
        // Rounds to the nearest page, with a separate branch for negative offsets because integer
        // division truncates toward zero: 1400 gives 1900 / 1000 = 1, and -600 gives -1100 / 1000
        // = -1, where -600 + 500 would give 0.
        int whichScreen = this.scrollX < 0 ? (this.scrollX - width / 2) / width : (this.scrollX + width / 2) / width;
        this.selectedIndex = whichScreen;
        scrollToScreen(whichScreen);
    }

    /**
     * Returns true to take the gesture from the children once touchState is 1. A MOVE while
     * already in that state is taken without any checks, and a DOWN while the scroller is still
     * running starts in state 1, so a touch during a fling is taken at once.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = true;
        float x = ev.getX();
        int action = ev.getAction();
        if (action != MotionEvent.ACTION_MOVE || this.touchState == 0) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = x;
                    touchState = this.scroller.isFinished() ? 0 : 1;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchState == 0) {
                        boolean xMoved = (int) Math.abs(x - downX) > this.touchSlop;
                        // Within idleDelay of markUserAction, no movement counts, whatever the
                        // distance.
                        boolean moved = System.currentTimeMillis() < this.lastUserActionTime + this.idleDelay ? false : xMoved;
                        if (moved) {
                            this.downX = x;
                            touchState = 1;
                            this.beginScroll();
                        }
                    }
                    break;

                default:
                    break;
            }

            if (touchState == 0) {
                res = false;
            }
        }

        return res;
    }

    /**
     * On DOWN it picks a target, on UP it may fire a panel tap, then it either forwards the event
     * to a side tab listener or tracks page scrolling. It always returns true so the rest of the
     * gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // Masking strips the pointer index bits, so multi-touch actions compare as their
        // base action.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The left rectangle is checked first, and displayRect only when neither side
                // rectangle contains the point.
                if (leftTouchRect.contains((int) x, (int) y)) {
                    touchActive = true;
                    leftTouchedByTab = true;
                    rightTouchedByTab = false;
                    activeClickListener = (TabClickListener) leftClickListenerRef.get();
                    this.activeTouchListener = (TabTouchListener) leftTouchListenerRef.get();
                    activeView = (View) leftViewRef.get();
                } else if (rightTouchRect.contains((int) x, (int) y)) {
                    rightTouchedByTab = true;
                    leftTouchedByTab = false;
                    touchActive = true;
                    this.activeClickListener = (TabClickListener) rightClickListenerRef.get();
                    this.activeTouchListener = (TabTouchListener) rightTouchListenerRef.get();
                    activeView = (View) rightViewRef.get();
                } else if (this.displayRect.contains((int) x, (int) y)) {
                    this.panelTouched = true;
                }
                break;
        }

        // A refresh needs the release inside displayRect too; a release elsewhere only clears the
        // flag.
        if (this.panelTouched && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            this.panelTouched = false;
            if (this.displayRect.contains((int) x, (int) y)) {
                OnRefreshListener panelListener = (OnRefreshListener) this.panelListenerRef.get();
                if (panelListener != null) {
                    panelListener.onRefresh();
                }
            }
        }

        if (touchActive) {

            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // The UP is a click only when it lands inside the rectangle of the side where the
                // gesture began, and on the right side only when a click listener exists;
                // otherwise the UP goes to the touch listener like any other event.
                boolean leftTapped = this.leftTouchRect.contains((int) x, (int) y);
                boolean rightTapped = this.rightTouchRect.contains((int) x, (int) y);
                if ((!leftTouchedByTab || !leftTapped) && (!rightTouchedByTab || !rightTapped || this.activeClickListener == null)) {
                    this.activeTouchListener.onTouch(activeView, event);
                } else {
                    this.activeClickListener.onClick(activeView);
                }

                activeView = null;
                activeTouchListener = null;
                touchActive = false;
            } else {
                // Events other than UP are forwarded and return early, so they never reach the
                // velocity tracker or scrolling.
                this.activeTouchListener.onTouch(activeView, event);
                return true;
            }
        } else {
            // The tracker is obtained on the first event of a scrolling gesture and recycled on
            // its UP.
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(event);
            int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

            switch (maskedAction) {
                case MotionEvent.ACTION_UP:
                    // Switch Playlist
                    touchState = 0;
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    this.velocityX = (int) velocityTracker.getXVelocity();
                    // A fling right faster than 1500 px/s goes back one page, but only while the
                    // scroller is idle; a fling left faster than 1500 px/s goes forward one page;
                    // slower releases snap to the nearest page. selectedIndex is not bounded here.
                    if (this.velocityX > 1500 && this.scroller.isFinished()) {
                        --this.selectedIndex;

                        this.scrollToScreen(this.selectedIndex);
                    } else if (this.velocityX < -1500) {
                        ++this.selectedIndex;
                        this.scrollToScreen(this.selectedIndex);
                    } else {
                        snapToNearestScreen();
                    }

                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // A DOWN while already scrolling stops any running animation and stays in
                    // state 1; a DOWN in state 0 changes nothing.
                    if (touchState != 0) {
                        if (!this.scroller.isFinished()) {
                            this.scroller.abortAnimation();
                            touchState = 0;
                        }
                        touchState = 1;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Same slop and idle test as in onInterceptTouchEvent; a drag that starts the
                    // scroll also cancels a pending panel tap.
                    if (touchState == 0) {
                        int distanceX = (int) Math.abs(x - downX);
                        boolean xMoved = distanceX > this.touchSlop;
                        boolean moved = System.currentTimeMillis() < this.lastUserActionTime + this.idleDelay ? false : xMoved;
                        if (!moved) {
                            break;
                        }
                        this.downX = x;
                        touchState = 1;
                        panelTouched = false;
                        this.beginScroll();
                    }
                    // Scrolls by 1.5 times the finger movement: moving 20 px left adds 30 to
                    // scrollX, and integer division truncates toward zero, so -7 becomes -10.
                    int deltaX = (int) (downX - x);
                    this.downX = x;
                    this.scrollX += deltaX * 15 / 10;
                    break;
            }
        }
        return true;
    }
}
