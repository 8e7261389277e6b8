/*
 * Builds and drives the player screen: a song list with scroll thumb, transport buttons, toggles,
 * a header indicator strip and four stacked panels (main info, artwork, album art, lyrics), of
 * which one is visible at a time. The constructor adds only the header, edit button, toggles and
 * time display. loadPlaylist adds the rest and binds a PlaylistRowController. setPlayerBackground
 * must come after loadPlaylist, because it wires up artwork views created there. onLayout and
 * onDraw read rectangles and bitmaps from that background. Each frame, drawChildren composites the
 * children onto a canvas, using bitmap caches that the caller owns. The active tab number decides
 * which panel is visible and which artwork view is checked for changes.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;
import com.PrileNex.artworkprovider.ImageUtils;
import com.PrileNex.mosaicplayer.display.PlayerBackground;
import com.PrileNex.mosaicplayer.lyrics.LyricsResult;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.util.ArrayList;

/**
 * Positions every child by hand from the PlayerBackground geometry and paints the children itself
 * through drawChildren, rather than through the usual ViewGroup dispatch.
 */
public class PlayerView extends ViewGroup {

	/**
	 * Shared paint for every bitmap blit in drawChildren; its filter and anti-alias flags are
	 * changed during each call, so each use sets the flags it needs.
	 */
	private Paint childPaint = new Paint();
	/**
	 * Song whose fields are shown. updateDisplayedSong compares it to the active item by
	 * reference, so setting it to null forces the next update to repaint all fields.
	 */
	PlaylistItemDao displayedSong;
	private static final String TAG = PlayerView.class.getSimpleName();

	/**
	 * Walks the children in the order they were added, so later children paint over earlier ones.
	 * MosaicView panels go through children[idx] and a non-empty VerticalPicker through
	 * rowBitmaps[idx]; both caches are allocated on first use and stored back in the caller's
	 * arrays. full_redraw repaints a cache from scratch, tiles_redraw repaints only a panel's
	 * tiles, and use_filter sets bitmap filtering for the final blit. Any other handled child is
	 * drawn straight onto the canvas at its own offset.
	 */
	public void drawChildren(Canvas canvas, Bitmap children[],
			Bitmap[] rowBitmaps, int idx, boolean full_redraw,
			boolean tiles_redraw, boolean use_filter) {
		/*
		 * Iterate over child views and draw them.
		 */
		childPaint.setFilterBitmap(false);
		// Resets the paint at the start of each call so a filter setting from the previous frame
		// does not carry into this one.
		childPaint.setAntiAlias(false);

		for (int i = 0, l = getChildCount(); i < l; i++) {
			View child = getChildAt(i);

			// Bitmap.createBitmap throws for a zero or negative width or height, so skipping empty
			// or hidden children also keeps the cache allocation below valid.
			if (child.getWidth() <= 0 || child.getHeight() <= 0
					|| child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof MosaicView) {
				MosaicView fadeView = (MosaicView) child;
				Bitmap b = children[idx];

				// The cache is sized to the child when it is first created and is reused on every
				// later call with the same idx.
				if (b == null) {
					b = Bitmap.createBitmap(child.getWidth(),
							child.getHeight(), Bitmap.Config.ARGB_8888);
					children[idx] = b;

				}
				// Because of the &&, consumeBitmapChanged is called only on the artwork view shown
				// by the active tab: for activeTab 1 only artworkView is queried, for 2 only
				// albumArtView, and for 0 or 3 neither. The single | evaluates both operands, so
				// both checks run.
				boolean bitmap_invalid = (activeTab == 1
						&& artworkView.consumeBitmapChanged())
						| (activeTab == 2 && albumArtView
								.consumeBitmapChanged());

				// When no redraw is requested and the shown artwork has not changed, the cached
				// bitmap from an earlier frame is blitted unchanged.
				if (full_redraw || tiles_redraw || bitmap_invalid) {
					Canvas c = new Canvas(b);
					try {
						if (full_redraw) {

							// The cache bitmap is reused across frames, so it is cleared to
							// transparent first; otherwise the new panel drawing would blend over
							// the old pixels.
							b.eraseColor(Color.TRANSPARENT);
							albumArtView.refresh(false);
							artworkView.refresh(false);
							fadeView.draw(c);
						} else if (tiles_redraw) {
							fadeView.drawTiles(c, true);
						}
					} catch (Exception e1) {
					}
				}
				// Cached pixels are copied to the screen with the caller's filter choice. Each
				// grandchild's rectangle is read from the cache in panel-local coordinates and
				// written offset by the panel's position. Example: a child at (10,20)-(110,70) in
				// a panel whose left/top is (50,100) is copied from (10,20)-(110,70) to
				// (60,120)-(160,170).
				childPaint.setFilterBitmap(use_filter);

				fadeView.drawBitmapTiles(canvas, b, childPaint);
				for (int pidx = 0; pidx < fadeView.getChildCount(); pidx++) {
					View v = fadeView.getChildAt(pidx);
					dstRect.set(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					srcRect.set(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					dstRect.offset(fadeView.getLeft(), fadeView.getTop());
					canvas.drawBitmap(b, srcRect, dstRect, childPaint);
				}
				// Leaves anti-aliasing off for the blits that follow for later children.
				childPaint.setAntiAlias(false);
			}

			// Text and image views

			if (child instanceof TextView || child instanceof ImageView
					|| child instanceof MarqueeView ||child instanceof PlayerIndicatorView) {
				// View.draw paints in the child's own coordinates, so the canvas is moved to the
				// child's left/top and restored afterwards; without the restore, each translation
				// would add to the next. A RuntimeException thrown by one child's draw is
				// swallowed, so the remaining children still paint.
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				try {
					child.draw(canvas);
				} catch (RuntimeException x) {

				}
				canvas.restore();

			}

			// Marquee

			if (child instanceof MarqueeView) {

				// Same translate, draw and restore pattern for the marquee; exceptions from its
				// draw are swallowed in the same way.
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				try {
					child.draw(canvas);
				} catch (RuntimeException x) {

				}
				canvas.restore();
			}

			// Scroll thumb

			if (child instanceof ScrollThumbView) {
				// Unlike the text and image branch, the thumb's draw has no exception guard, so a
				// throw here leaves drawChildren.
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());

				child.draw(canvas);
				canvas.restore();
			}

			// Checkable button

			if (child instanceof CheckableView) {
				// Toggle views are drawn directly at their own position, with no caching.
				canvas.save();

				canvas.translate(child.getLeft(), child.getTop());
				child.draw(canvas);
				canvas.restore();
			}

			// Song list

			if (child instanceof VerticalPicker) {
				VerticalPicker list = (VerticalPicker) child;
				// With no rows, the list is drawn live so that whatever it shows for an empty list
				// appears directly.
				if (list.getRowCount() == 0) {
					canvas.save();
					canvas.translate(child.getLeft(), child.getTop());
					child.draw(canvas);
					canvas.restore();

				} else {
					// Row cache, allocated like the panel cache on first use and kept in the
					// caller's array at the same idx.
					Bitmap b = rowBitmaps[idx];

					if (b == null) {
						b = Bitmap.createBitmap(child.getWidth(),
								child.getHeight(), Bitmap.Config.ARGB_8888);
						rowBitmaps[idx] = b;

					}

					frameCounter = 1;
					// Only a full redraw repaints the list cache; on other frames the rows already
					// rendered into it are reused, so changes to list content reach the screen
					// after the next full_redraw.
					if (full_redraw) {
						Canvas c = new Canvas(b);
						try {
							b.eraseColor(Color.TRANSPARENT);
							list.draw(c);
						} catch (Exception e) {
						}
					}
					frameCounter++;
					if (frameCounter == 5) {
						frameCounter = 0;
					}

					childPaint.setAntiAlias(false);
					childPaint.setFilterBitmap(use_filter);
					// The list decides how its cached row image is placed onto the screen canvas.
					list.drawRowBitmaps(canvas, b, childPaint);

				}

			}

		}
	}

	/**
	 * Source of every layout rectangle, tab and button bitmap, and the page painted in onDraw. It
	 * stays null until setPlayerBackground receives a non-null value.
	 */
	protected PlayerBackground playerBackground;

	/**
	 * Reads the row list of the controller created in loadPlaylist, so it may only be called after
	 * loadPlaylist has run.
	 */
	final boolean isPlaylistEmpty() {
		return playbackController.getRows().size() == 0;
	}

	private boolean debugLogging = false;

	/**
	 * displayedSong is null until a song is shown, and after clearFields or reloadPlaylist;
	 * calling this then throws a NullPointerException.
	 */
	public long getDisplayedSongId() {
		return displayedSong.id;
	}

	public long getPlayListID() {
		return playbackController.getPlaylist().id;
	}

	/**
	 * Divisor that turns millisecond positions and lengths into whole seconds.
	 */
	private final int unitMillis = 1000;
	/**
	 * Placeholder shown by setFieldText for null or empty values.
	 */
	private final String naText = "N/A";
	/**
	 * false shows elapsed time; true shows the remaining time as a negative number of seconds.
	 */
	private boolean timeDisplayMode = false;
	private int lastTabIndex = -1;

	/**
	 * Field initializers run after super() but before the constructor body, so each listener
	 * already holds this view when the constructor registers it.
	 */
	OnRefreshListener panelListener = new OpenLinkAction(this);
	private ValueListener changedListener = new SongListChangeListener(this);
	private ScrollPositionListener scrollListener = new SliderListener(this);
	private IndexListener itemSelectedListener = new SongListIndexListener(this);
	Refresher artworkClickListener = new RefreshListener(this);
	View.OnClickListener leftArtworkClickListener = new AlbumMenuClickListener(
			this);
	View.OnClickListener rightArtworkClickListener = new ArtistMenuClickListener(
			this);
	View.OnClickListener timeDisplayClickListener = new TimeDisplayClickListener(this);
	DismissListener dismissListener = new ResetControlsListener(this);
	OptionSelectedListener optionSelectedListener = new ActionMenuListener(
			this);

	private View.OnClickListener mainClickListener = new MainClickListener(
			this);

	private View.OnClickListener queueClickListener = new QueueClickListener(
			this);
	private View.OnClickListener playlistPickerClickListener = new PlaylistPickerClickListener(
			this);
	private View.OnClickListener markerMenuClickListener = new MarkerMenuClickListener(
			this);
	private View.OnClickListener optionsClickListener = new OptionsClickListener(
			this);

	OnStarChangedListener starListener = new RatingChangeListener(this);
	com.PrileNex.artworkprovider.ArtworkDrawer drawListener = new ArtworkDrawer(this);

	AlertDialog dialog;

	// Cached snapshot used by getBitmapFromList() and getBitmapFromView()
	private Bitmap snapshotBitmap;
	/**
	 * Canvas bound to snapshotBitmap; it is recreated whenever the bitmap is, so it never draws
	 * into a bitmap that has been replaced.
	 */
	private Canvas snapshotCanvas;

	/**
	 * Acts only on the children present when it runs. setPaintFlags replaces the whole flag set of
	 * each TextView with anti-alias and subpixel text.
	 */
	private void prepareChildren() {
		for (int i = 0, l = getChildCount(); i < l; i++) {
			View v = getChildAt(i);
			if (v instanceof TextView) {
				TextView textView = (TextView) v;
				textView.setPaintFlags(Paint.ANTI_ALIAS_FLAG
						|Paint.SUBPIXEL_TEXT_FLAG);
			}
			// Turns off the platform drawing cache for the song list; drawChildren keeps its own
			// rendering of the list in rowBitmaps.
			if (v instanceof VerticalPicker) {
				v.setDrawingCacheEnabled(false);
			}
		}
	}

	/*
	 * Constructor
	 */

	MosaicPlayerActivity activity;

	public Button nextButton;
	public Button prevButton;

	public Button playButton;
	public VerticalPicker songList;

	/**
	 * Separate touch and click listeners for the left and right edge tabs; onResumeView hands them
	 * to the background together with the tab label views.
	 */
	private TabTouchListener leftTouchListener;
	private TabClickListener leftClickListener;

	private TabTouchListener rightTouchListener;
	private TabClickListener rightClickListener;
	/**
	 * Four panels laid over the same display rectangle; setActiveTab makes exactly one visible.
	 * They are null until loadPlaylist runs.
	 */
	public MosaicView artworkPanel, albumPanel, lyricsPanel, mainPanel;
	public TimeDisplayButton timeDisplay;
	public PlaylistRowController playbackController;
	public PlayerIndicatorView headerView;
	public CheckableView playlistToggle;
	public ImageView editButton;
	public CheckableView cueToggle;
	public CheckableView sleepToggle;
	public ArtworkView artworkView, albumArtView;

	/**
	 * Creates the view hidden, with only the header, edit button, three toggles and time display.
	 * The song list, panels, buttons and text drawers are added later by loadPlaylist.
	 */
	public PlayerView(MosaicPlayerActivity playerActivity) {
		super(playerActivity);
		this.activity = playerActivity;
		setVisibility(GONE);
		// ViewGroup skips onDraw by default; clearing that flag lets onDraw paint the background
		// page.
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		leftTouchListener = new TabTouchListener(this);
		leftClickListener = new TabClickListener(this);
		rightTouchListener = new TabTouchListener(this);
		rightClickListener = new TabClickListener(this);

		this.headerView = new PlayerIndicatorView(this.activity);
		this.addView(this.headerView);

		editButton = new ImageView(this.activity);
		this.addView(editButton);
		editButton.setOnClickListener(queueClickListener);

		this.playlistToggle = new CheckableView(this.activity);
		this.playlistToggle.setSoundEffectsEnabled(false);
		this.addView(this.playlistToggle);
		this.playlistToggle.setOnClickListener(playlistPickerClickListener);

		this.cueToggle = new CheckableView(this.activity);
		this.cueToggle.setSoundEffectsEnabled(false);
		this.addView(this.cueToggle);
		this.cueToggle.setOnClickListener(markerMenuClickListener);

		this.sleepToggle = new CheckableView(this.activity);
		// The user cannot toggle this view directly; updateControls sets its checked state from
		// the sleep timer.
		this.sleepToggle.setUserCheckable(false);
		this.addView(this.sleepToggle);

		this.sleepToggle.setOnClickListener(optionsClickListener);

		this.timeDisplay = new TimeDisplayButton(this.activity);
		this.addView(timeDisplay);
		this.timeDisplay.setOnClickListener(timeDisplayClickListener);
	}

	@Override
	@SuppressLint("NewApi")
	public void onDraw(Canvas canvas) {
		// The background page is painted after super.onDraw, so it covers anything drawn there.
		// This call needs playerBackground to be set.
		super.onDraw(canvas);
		playerBackground.backgroundView.drawPage(true, 0, canvas, 0, null, -1,
				drawPaint);
	}

	/**
	 * Returns -1 as a sentinel when no controller or playlist exists yet, for example before
	 * loadPlaylist.
	 */
	public float getPlayPosition() {
		return playbackController != null
				&& playbackController.getPlaylist() != null ? playbackController
				.getPlaylist().getProgress() : -1.0f;
	}

	/**
	 * Builds the bulk of the child views. Their add order is their paint order in drawChildren.
	 * The text drawers must exist before clearFields and reloadPlaylist run at the end. The song
	 * list and scroll bar are created only once and survive later calls, while the controller is
	 * replaced on every call.
	 */
	public void loadPlaylist(long playlistId) {
		if (songList == null) {
			songList = new VerticalPicker(activity);
			songList.setOnClickListener(mainClickListener);
			addView(songList);
			songList.setOnChangedListener(changedListener);
			songList.setOnItemSelectedListener(itemSelectedListener);
		}
		// The song list is guaranteed to exist here, so the scroll bar can be attached to it at
		// once.
		if (scrollBar == null) {
			addView(scrollBar = new ScrollThumbView(activity));
			songList.setScrollBar(scrollBar);
			scrollBar.setOnScrollListener(scrollListener);
		}
		// From here on, every playlist accessor in this view reads the playlist with this id.
		playbackController = new PlaylistRowController(activity, this,
				playlistId);
		// Only children added so far get the text paint flags; the buttons and panels added below
		// are not touched.
		prepareChildren();

		addView(playButton = new Button(activity));
		addView(prevButton = new Button(activity));
		addView(nextButton = new Button(activity));
		playButton.setSoundEffectsEnabled(false);
		prevButton.setSoundEffectsEnabled(false);
		nextButton.setSoundEffectsEnabled(false);
		nextButton.setOnClickListener(mainClickListener);
		playButton.setOnClickListener(mainClickListener);
		prevButton.setOnClickListener(mainClickListener);

		// Every panel starts INVISIBLE. Because activeTab starts at -1, the first setActiveTab
		// call always differs from it and makes one panel visible.
		addView(mainPanel = new MosaicView(activity));
		mainPanel.addView(ratingView = new StarRatingView(activity));
		mainPanel.setVisibility(View.INVISIBLE);
		addView(artworkPanel = new MosaicView(activity));
		addView(albumPanel = new MosaicView(activity));
		addView(lyricsPanel = new MosaicView(activity));
		artworkPanel.addView(artworkView = new ArtworkView(activity));
		artworkView.setOnClickListener(leftArtworkClickListener);
		artworkPanel.setVisibility(View.INVISIBLE);
		lyricsPanel.setVisibility(View.INVISIBLE);
		albumPanel.addView(albumArtView = new ArtworkView(activity));
		albumArtView.setOnClickListener(rightArtworkClickListener);
		albumPanel.setVisibility(View.INVISIBLE);

		playlistNameView = new MarqueeView(activity);
		playlistNameView.marquee.setTextColor(-13387800);
		addView(playlistNameView);

		addView(tabLeftIcon = new ImageView(activity));
		addView(tabRightIcon = new ImageView(activity));
		addView(tabLeftLabel = new VerticalTextView(activity));
		addView(tabRightLabel = new VerticalTextView(activity));
		tabLeftLabel.setTextColor(Color.BLACK);
		tabRightLabel.setTextColor(Color.BLACK);
		// Gives the edge tabs their labels before any tab has been chosen.
		setTabText(0);

		// Each drawer is bound to the panel it paints in. Caption drawers are right-aligned so
		// they end at the edge of the label column set in onLayout.
		artistLabelTop = new MarqueeTextDrawer(activity, mainPanel);
		artistLabelTop.setText(R.string.artist);
		artistLabelTop.setTextAlign(Paint.Align.RIGHT);
		artistValueTop = new MarqueeTextDrawer(activity, mainPanel);
		// Value drawers are set to white, while the right-aligned caption drawers keep their
		// default colour.
		artistValueTop.setTextColor(Color.WHITE);
		artistValueArtwork = new MarqueeTextDrawer(activity, artworkPanel);
		artistValueArtwork.setTextColor(Color.WHITE);
		artistValueLeft = new MarqueeTextDrawer(activity, albumPanel);
		artistValueLeft.setTextColor(Color.WHITE);
		albumValueRight = new MarqueeTextDrawer(activity, albumPanel);
		albumValueRight.setTextColor(Color.WHITE);
		artistRowRight = new MarqueeTextDrawer(activity, albumPanel);
		artistRowRight.setTextColor(Color.WHITE);
		albumRowLeft = new MarqueeTextDrawer(activity, albumPanel);
		albumRowLeft.setTextColor(Color.WHITE);
		albumLabel = new MarqueeTextDrawer(activity, albumPanel);
		albumLabel.setTextColor(Color.WHITE);
		artistLabelTopRight = new MarqueeTextDrawer(activity, lyricsPanel);
		artistLabelTopRight.setText(R.string.artist);
		artistLabelTopRight.setTextAlign(Paint.Align.RIGHT);
		artistValueTopRight = new MarqueeTextDrawer(activity, lyricsPanel);
		artistValueTopRight.setTextColor(Color.WHITE);
		titleLabelTop = new MarqueeTextDrawer(activity, mainPanel);
		titleLabelTop.setText(R.string.title);
		titleLabelTop.setTextAlign(Paint.Align.RIGHT);
		titleLabelLower = new MarqueeTextDrawer(activity, lyricsPanel);
		titleLabelLower.setText(R.string.title);
		titleLabelLower.setTextAlign(Paint.Align.RIGHT);
		titleValueTop = new MarqueeTextDrawer(activity, mainPanel);
		titleValueTop.setTextColor(Color.WHITE);
		titleValueLower = new MarqueeTextDrawer(activity, lyricsPanel);
		titleValueLower.setTextColor(Color.WHITE);
		albumLabelTop = new MarqueeTextDrawer(activity, mainPanel);
		albumLabelTop.setTextAlign(Paint.Align.RIGHT);
		albumLabelTop.setText(R.string.album);

		// Four lyric lines, all on the lyrics panel; setLyrics fills them from the first four
		// non-empty lines of a result.
		lyricRows = new MarqueeTextDrawer[4];
		for (int i = 0; i < 4; i++) {
			lyricRows[i] = new MarqueeTextDrawer(activity, lyricsPanel);
		}
		resetLyrics();
		lyricRows[0].setText(R.string.nolyrics);

		albumValueTop = new MarqueeTextDrawer(activity, mainPanel);
		albumValueTop.setTextColor(Color.WHITE);
		albumValueArtwork = new MarqueeTextDrawer(activity, artworkPanel);
		albumValueArtwork.setTextColor(Color.WHITE);
		genreLabel = new MarqueeTextDrawer(activity, mainPanel);
		genreLabel.setText(R.string.genre);
		genreLabel.setTextAlign(Paint.Align.RIGHT);
		genreValueTop = new MarqueeTextDrawer(activity, mainPanel);
		genreValueTop.setTextColor(Color.WHITE);
		genreValueArtwork = new MarqueeTextDrawer(activity, artworkPanel);
		genreValueArtwork.setTextColor(Color.WHITE);
		yearRowLeft = new MarqueeTextDrawer(activity, mainPanel);
		yearRowLeft.setText(R.string.year);
		yearRowLeft.setTextAlign(Paint.Align.RIGHT);
		yearRowRight = new MarqueeTextDrawer(activity, mainPanel);
		yearRowRight.setTextColor(Color.WHITE);
		yearRowRightAlt = new MarqueeTextDrawer(activity, artworkPanel);
		yearRowRightAlt.setTextColor(Color.WHITE);
		lengthLabel = new MarqueeTextDrawer(activity, mainPanel);
		lengthLabel.setTextAlign(Paint.Align.RIGHT);
		lengthLabel.setText(R.string.length);
		lengthValue = new MarqueeTextDrawer(activity, mainPanel);
		lengthValue.setTextColor(Color.WHITE);
		lengthValueRight = new MarqueeTextDrawer(activity, artworkPanel);
		lengthValueRight.setTextColor(Color.WHITE);

		// Every value field starts as an italic N/A. Clearing displayedSong makes reloadPlaylist
		// treat any active song as new and fill all the fields.
		clearFields();
		displayedSong = null;
		reloadPlaylist();
	}

	public void updatePlaylistName() {
		playlistNameView.marquee.setText(playbackController.getPlaylist().getName());
	}

	/**
	 * The displayed song is refreshed twice: once so that the fields, or the empty-playlist
	 * placeholders, are right straight away, and again after the row count is updated and the
	 * active row is selected.
	 */
	protected void reloadPlaylist() {
		playlistNameView.marquee.setText(playbackController.getPlaylist().getName());
		displayedSong = null;
		updateDisplayedSong();
		updateControls();
		if (!isPlaylistEmpty()) {
			playbackController.updateRowCount();
			songList.selectRow(playbackController.getPlaylist().getActiveIndex(),
					false);
			updateDisplayedSong();
		}
	}

	private void setTimeDisplayMode(boolean mode) {
		this.timeDisplayMode = mode;
		updateTimeDisplay();
	}

	/**
	 * Example: at position 75500 ms of a 200000 ms song, remaining mode gives (75500 - 200000) /
	 * 1000 = -124, because integer division truncates toward zero; elapsed mode gives 75. With no
	 * active song both values are 0.
	 */
	public void updateTimeDisplay() {
		int position = 0;
		PlaylistItemDao song = playbackController.getPlaylist().getActiveSong();
		int length;
		if (song != null) {
			length = song.length;
			position = playbackController.getPlaylist().playPosition;
		} else {
			length = 0;
		}
		// In remaining-time mode the displayed value is negative
		int seconds = (timeDisplayMode ? position - length : position)
				/ unitMillis;
		timeDisplay.setValue(timeDisplayMode, seconds);
	}

	/**
	 * A null argument is ignored and the previous background is kept. artworkView and albumArtView
	 * are only created in loadPlaylist, so this must be called after it.
	 */
	public void setPlayerBackground(PlayerBackground background) {
		if (background != null) {
			this.playerBackground = background;
			headerView.setRootView(background);
			artworkView.setOnDrawListener(drawListener);
			artworkView.setOnProcessListener(this.playerBackground.leftArtworkRenderer);
			albumArtView.setOnDrawListener(drawListener);
			albumArtView.setOnProcessListener(this.playerBackground.rightArtworkRenderer);
		}
	}

	/**
	 * Shares snapshotBitmap with getBitmapFromView. A call of either makes it anew when it is
	 * missing or of another size, and draws the current content into it.
	 */
	public Bitmap getBitmapFromList() {
		// Calls that alternate between the list and the whole view reallocate each time when their
		// sizes differ; for example, a 300x500 list and a 720x1280 view replace each other's
		// bitmap on every call.
		if (snapshotBitmap == null || snapshotBitmap.getWidth() != songList.getWidth()
				|| snapshotBitmap.getHeight() != songList.getHeight()) {
			snapshotBitmap = Bitmap.createBitmap(songList.getWidth(),
					songList.getHeight(), Bitmap.Config.ARGB_8888);
			snapshotCanvas = new Canvas(snapshotBitmap);
		}
		// The bitmap is cleared to transparent first so no pixels from the previous snapshot show
		// through.
		snapshotBitmap.eraseColor(Color.TRANSPARENT);
		songList.draw(snapshotCanvas);
		return snapshotBitmap;
	}

	public Bitmap getBitmapFromView() {
		if (snapshotBitmap == null || snapshotBitmap.getWidth() != getWidth()
				|| snapshotBitmap.getHeight() != getHeight()) {
			snapshotBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			snapshotCanvas = new Canvas(snapshotBitmap);
		}
		snapshotBitmap.eraseColor(Color.TRANSPARENT);
		draw(snapshotCanvas);
		return snapshotBitmap;
	}

	/**
	 * With no active song, placeholder texts are shown and the artwork is reset. With a new item,
	 * every field, the artwork and the rating are refilled. The check is by reference, so changes
	 * to the fields of the same item object are not shown until displayedSong is set to null
	 * again.
	 */
	public void updateDisplayedSong() {
		PlaylistItemDao item = playbackController.getPlaylist()
				.getActiveSong();
		if (item == null) {
			artistValueArtwork.setText("");
			albumValueArtwork.setText("Mosaic player");
			lengthValueRight.setText(MosaicPlayerApp.versionName);
			if (activity.playerManager.isFullVersion()) {

				yearRowRightAlt.setText("");
				genreValueArtwork.setText("");

			} else {
				yearRowRightAlt.setText("Free version");
				genreValueArtwork.setText("");

			}

			albumArtView.reset();
			artworkView.reset();
			artworkView.invalidate();
			updateTimeDisplay();
			// On an empty playlist setActiveTab forces tab 1; otherwise passing the current tab
			// leaves everything unchanged.
			setActiveTab(activeTab);
		} else if (this.displayedSong != item) {
			this.displayedSong = item;

			// Lyrics are requested only while the lyrics tab is active; switching to tab 3 later
			// triggers the request through setActiveTab.
			if (activeTab == 3) {
				updateLyricsTab();
			}

			updateArtwork();
			if (activeTab == 1) {
				artworkView.invalidate();
			}

			if (activeTab == 2) {
				albumArtView.invalidate();
			}

			setFieldText(this.artistValueTopRight, this.displayedSong.artistName);
			setFieldText(this.artistValueTop, this.displayedSong.artistName);
			setFieldText(this.artistValueArtwork, this.displayedSong.artistName);
			setFieldText(this.artistValueLeft, this.displayedSong.artistName);
			setFieldText(this.albumValueTop, this.displayedSong.albumName);
			setFieldText(this.albumValueArtwork, this.displayedSong.albumName);

			// Genre names are read from the database by artist and album id, not from the playlist
			// item.
			String s = activity.playerManager.getDatabase()
					.getGenreNamesForAlbum(this.displayedSong.artistId, displayedSong.albumId);
			setFieldText(this.genreValueTop, s);
			setFieldText(this.genreValueArtwork, s);
			// A year of 0 is treated as unknown and shown as N/A.
			if (this.displayedSong.year != 0) {
				setFieldText(this.yearRowRight, Integer.toString(this.displayedSong.year));
				setFieldText(this.yearRowRightAlt, Integer.toString(this.displayedSong.year));
			} else {
				setFieldText(this.yearRowRight, "");
				setFieldText(this.yearRowRightAlt, "");
			}
			String trackValue;
			// Lengths are in milliseconds and are formatted from whole seconds; for example 245000
			// is passed as 245. A length of 0 or less shows N/A.
			if (this.displayedSong.length > 0) {
				trackValue = ImageUtils.formatDuration(this.displayedSong.length
						/ unitMillis);
			} else {
				trackValue = "";
			}
			setFieldText(this.lengthValue, trackValue);
			setFieldText(this.lengthValueRight, trackValue);
			// A missing or empty title shows "???" instead of the N/A placeholder used by the
			// other fields.
			if (emptyToNull(this.displayedSong.title) != null) {
				setFieldText(this.titleValueTop, this.displayedSong.title);
				setFieldText(this.titleValueLower, this.displayedSong.title);
			} else {
				setFieldText(this.titleValueTop, "???");
				setFieldText(this.titleValueLower, "???");
			}
			updateTimeDisplay();
			this.ratingView.setValue(activity.playerManager.getDatabase().getRating(this.displayedSong.songId));
		}
	}

	public MarqueeView playlistNameView;
	public StarRatingView ratingView;
	public VerticalTextView tabLeftLabel;
	public VerticalTextView tabRightLabel;
	public ImageView tabLeftIcon;
	public ImageView tabRightIcon;

	/**
	 * Tabs 0 to 3 map to the main, artwork, album and lyrics panels. An empty playlist always
	 * forces tab 1. When the tab is already active nothing happens, so the labels are not reset
	 * and lyrics are not reloaded.
	 */
	private void setActiveTab(int tab) {
		if (isPlaylistEmpty()) {
			tab = 1;
		}
		if (activeTab != tab) {
			activeTab = tab;
			setTabText(tab);

			MosaicView activePanel = null;
			switch (tab) {
			case 0:
				activePanel = mainPanel;
				break;
			case 1:
				activePanel = artworkPanel;
				break;
			case 2:
				activePanel = albumPanel;
				break;

			case 3:
				activePanel = lyricsPanel;
				updateLyricsTab();
				break;
			}

			// Hides every panel except the chosen one before showing it, so only one panel is ever
			// visible.
			if (activePanel != mainPanel) {
				mainPanel.setVisibility(View.INVISIBLE);
			}
			if (activePanel != artworkPanel) {
				artworkPanel.setVisibility(View.INVISIBLE);
			}
			if (activePanel != albumPanel) {
				albumPanel.setVisibility(View.INVISIBLE);
			}
			if (activePanel != lyricsPanel) {
				lyricsPanel.setVisibility(View.INVISIBLE);
			}
			activePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ignored when no song is shown. A result with lyrics is applied only if its trackId equals
	 * displayedSong.id, so a late result for an earlier song is dropped. A result without lyrics
	 * resets the rows whatever its trackId. Empty lines are removed; for example "a\n\nb\n" fills
	 * the rows with a, b, "", "".
	 */
	public void setLyrics(LyricsResult r) {
		if (displayedSong != null) {
			if (r.lyrics != null) {
				if (displayedSong.id == r.trackId) {
					lyricsSource = r.url;

					// resetLyrics centers the first row for its message; real lyrics are
					// left-aligned.
					lyricRows[0].setTextAlign(Paint.Align.LEFT);

					String[] rows = r.lyrics.split("\n");
					ArrayList<String> acceptedRows = new ArrayList<String>();
					for (int i = 0; i < rows.length; i++) {

						if (rows[i].length() > 0) {
							acceptedRows.add(rows[i]);
						}
					}
					for (int i = 0; i < lyricRows.length; i++) {

						if (acceptedRows.size() > i) {
							lyricRows[i].setText(acceptedRows.get(i));
						} else {
							lyricRows[i].setText("");
						}
					}
				}
			} else {
				resetLyrics();
			}
		}
	}

	/**
	 * Last rectangle passed to onLayout; it is compared there to skip repeated work, and
	 * scaledRect reads its width.
	 */
	Rect bounds = new Rect();
	Rect anchorRect = new Rect();
	private Rect localBounds = new Rect();

	public Button[] buttons = new Button[6];

	/**
	 * Pulls every control state from the playlist, the sleep timer and the settings. The song
	 * list's row height defaults to 90% of the artist caption's height, unless the user's font
	 * setting is 0 or more. Example: a caption 40 px high gives rows of 36 and a bottom shader of
	 * 18.
	 */
	public void updateControls() {
		sleepToggle.setChecked(activity.playerManager.getSleepTimer().isTimerActive());
		setActiveTab(playbackController.getPlaylist().getDisplayPanel());
		updateHeaderState();
		updateRepeatIndicator();
		updateShuffleIndicator();
		updateTimeMode();
		refreshSongList();
		int songListHeight = (int) (artistLabelTop.getBoundsHeight() * 0.9f);
		int userHeight = PlayerSettings.getPlaylistFont(activity);
		if (userHeight >= 0) {
			songListHeight = userHeight;
		}
		this.songList.setRowHeight(songListHeight);
		this.songList.setBottomShaderHeight(songListHeight / 2);
	}

	public void refreshSongList() {
		playbackController.refreshSettings();
		songList.invalidate();
	}

	public void clearFields() {
		setFieldText(artistValueTopRight, "");
		setFieldText(artistValueTop, "");
		setFieldText(artistValueArtwork, "");
		setFieldText(artistValueLeft, "");
		setFieldText(albumValueTop, "");
		setFieldText(albumValueArtwork, "");
		setFieldText(genreValueTop, "");
		setFieldText(genreValueArtwork, "");
		setFieldText(yearRowRight, "");
		setFieldText(yearRowRightAlt, "");
		setFieldText(titleValueTop, "");
		setFieldText(titleValueLower, "");
		setFieldText(lengthValue, "");
		setFieldText(lengthValueRight, "");
	}

	/**
	 * Only null and the empty string become null; a value such as " " is returned unchanged.
	 */
	public String emptyToNull(String s) {
		if (s == null) {
			s = null;
		} else if (s.length() == 0) {
			s = null;
		}
		return s;
	}

	// Empty values are shown as an italic "N/A"
	public void setFieldText(MarqueeTextDrawer field, String text) {
		// The typeface is set on every call, so a field that showed the italic placeholder turns
		// normal again once it gets real text.
		if (emptyToNull(text) == null) {
			field.setTypeface(null, Typeface.ITALIC);
			field.setText(naText);
		} else {
			field.setTypeface(null, Typeface.NORMAL);
			field.setText(text);
		}
	}

	/**
	 * Passes true to refresh, whereas drawChildren's full redraw passes false.
	 */
	public void invalidateArtwork() {
		artworkView.refresh(true);
		albumArtView.refresh(true);
	}

	/**
	 * Each indicator flag is compared before it is overwritten, and the header is invalidated only
	 * if at least one flag changed. A bass boost or virtualizer strength above 0 counts as on; for
	 * example, a strength of 0 turns the matching flag off.
	 */
	public void updateHeaderState() {
		EqualizerSettings eq = playbackController.getPlaylist()
				.getEffects();
		boolean redraw = this.headerView.effectsEnabled != (activity.playerManager
				.getAudioEffects().isEnabled());
		this.headerView.effectsEnabled = (activity.playerManager.getAudioEffects().isEnabled());

		redraw |= (this.headerView.equalizerOn != eq.enabled);
		this.headerView.equalizerOn = (eq.enabled);

		redraw |= (this.headerView.clefOn != eq.bassBoostStrength > 0);
		this.headerView.clefOn = (eq.bassBoostStrength > 0);

		redraw |= (this.headerView.reverbOn != eq.virtualizerStrength > 0);
		this.headerView.reverbOn = (eq.virtualizerStrength > 0);

		if (redraw) {
			this.headerView.invalidate();
		}

	}

	public void getTextViews() {

	}

	public void updateRepeatIndicator() {
		headerView.setRepeatMode(playbackController.getPlaylist()
				.getRepeatMode(), activity.getCurrentView() == this);
	}

	public void updateShuffleIndicator() {
		headerView.setShuffle(playbackController.getPlaylist().isShuffled(),
				activity.getCurrentView() == this);

		// The list's row count is refreshed after a shuffle change.
		playbackController.updateRowCount();
	}

	public void updateTimeMode() {
		setTimeDisplayMode(playbackController.getPlaylist().isTimeDisplay());
	}

	/**
	 * Clears the source, centers the first row with the no-lyrics message and blanks the other
	 * three rows.
	 */
	private void resetLyrics() {
		lyricsSource = null;
		lyricRows[0].setTextAlign(Paint.Align.CENTER);

		for (int i = 1; i < lyricRows.length; i++) {
			lyricRows[i].setText("");
		}
		lyricRows[0].setText(R.string.nolyrics);
	}

	/**
	 * Does nothing unless this view is the activity's current view. It always resets first, then,
	 * when a song is shown and the lyrics tab is active, shows the lyrics string and asks
	 * lyricsManager to load by song id, artist and title. setLyrics accepts a result only for that
	 * same id.
	 */
	final void updateLyricsTab() {
		if (activity.getCurrentView() == this) {
			resetLyrics();

			if (displayedSong != null && activeTab == 3) {
				lyricRows[0].setText(R.string.lyrics);

				activity.lyricsManager.load(displayedSong.id,
						displayedSong.artistName, displayedSong.title);
			}
		}
	}
/**
 * Url of the last accepted lyrics result; resetLyrics sets it to null.
 */
String lyricsSource;

/**
 * The left artwork view is keyed by artist, album and song id; the right one by artist alone, with
 * a null album and a song id of -1.
 */
private void updateArtwork() {
		if (displayedSong == null) {
			this.artworkView.reset();
			this.albumArtView.reset();
		} else {
			artworkView.setArtwork(displayedSong.artistName,
					displayedSong.albumName, displayedSong.songId);
			albumArtView.setArtwork(displayedSong.artistName, null, -1L);
			artworkView.invalidate();
			albumArtView.invalidate();
		}
	}

	/**
	 * Scratch rectangles overwritten for every grandchild blit in drawChildren.
	 */
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (l != this.bounds.left || t != this.bounds.top
				|| r != this.bounds.right || b != this.bounds.bottom) {
			this.bounds.set(l, t, r, b);
			// The header's origin is the title rectangle's offset added to the player rectangle's
			// corner.
			this.headerView.setOrigin(
					playerBackground.playerRect.left
							+ playerBackground.titleRect.left,
					playerBackground.playerRect.top
							+ playerBackground.titleRect.top);

			Rect songListRect = playerBackground.barRect;
			this.songList.layout(songListRect.left, songListRect.top,
					songListRect.right, songListRect.bottom);
			this.songList.setDummyHeight(playerBackground.iconSize);
			this.songList.scrollToSelected(false);
			this.songList.setEmptyBitmap(playerBackground.emptyPlaylistBitmap);

			Rect displayRect = playerBackground.displayRect;
			this.mainPanel.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			this.lyricsPanel.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			this.lyricsPanel.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);

			this.tabLeftIcon.setImageBitmap(playerBackground.tabLeftBitmap);
			this.tabRightIcon.setImageBitmap(playerBackground.tabRightBitmap);

			this.ratingView.setBitmaps(playerBackground.starOnBitmap,
					playerBackground.starOffBitmap);
			this.ratingView.setOnStarChangedListener(starListener);

			displayRect = playerBackground.displayRect;
			this.artworkPanel.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			displayRect = playerBackground.displayRect;
			this.albumPanel.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);

			displayRect = playerBackground.closeRect;
			this.artworkView.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			this.albumArtView.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);

			Rect edgeRect = playerBackground.leftEdgeRect;
			this.tabLeftLabel.layout(edgeRect.left, edgeRect.top,
					edgeRect.right, edgeRect.bottom);
			// The text size is half the left label's width and is used for both tab labels; for
			// example, a 60 px wide label gives size 30.
			float tabLabelSize = this.tabLeftLabel.getWidth() * 0.5f;
			this.tabLeftLabel.setTextSize(tabLabelSize);

			displayRect = playerBackground.leftArrowRect;
			this.tabLeftIcon.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			this.tabRightLabel.setTextSize(tabLabelSize);

			displayRect = playerBackground.rightArrowRect;
			this.tabRightIcon.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);

			edgeRect = playerBackground.rightEdgeRect;
			this.tabRightLabel.layout(edgeRect.left, edgeRect.top,
					edgeRect.right, edgeRect.bottom);

			displayRect = playerBackground.multiSelectRect;
			this.editButton.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			this.editButton.setImageResource(R.drawable.edit);

			Rect toggleRect = playerBackground.addRect;
			this.playlistToggle.layout(toggleRect.left, toggleRect.top,
					toggleRect.right, toggleRect.bottom);
			playlistToggle.setBitmaps(playerBackground.playlistGlowBitmap,
					playerBackground.playlistBitmap);
			Rect playlistRect = playerBackground.playlistRect;

			this.cueToggle.layout(playlistRect.left, playlistRect.top,
					playlistRect.right, playlistRect.bottom);
			cueToggle.setBitmaps(playerBackground.cueGlowBitmap,
					playerBackground.cueBitmap);

			Rect sleepRect = playerBackground.trailRect;
			this.sleepToggle.layout(sleepRect.left, sleepRect.top,
					sleepRect.right, sleepRect.bottom);
			sleepToggle.setBitmaps(playerBackground.sleepGlowBitmap,
					playerBackground.sleepBitmap);

			displayRect = playerBackground.nameRect;
			this.timeDisplay.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			displayRect = playerBackground.glowRect;
			this.playButton.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			// View.setBackground exists from API level 16; older systems need the older
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				this.playButton
						.setBackgroundDrawable(playerBackground.glowDrawable);
			} else {
				this.playButton
						.setBackground(playerBackground.glowDrawable);
			}

			displayRect = playerBackground.eqRect;
			this.prevButton.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			if (Build.VERSION.SDK_INT < 16) {
				this.prevButton
						.setBackgroundDrawable(playerBackground.eqDrawable);
			} else {
				this.prevButton
						.setBackground(playerBackground.eqDrawable);
			}
			displayRect = playerBackground.settingsRect;
			this.nextButton.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);
			if (Build.VERSION.SDK_INT < 16) {
				this.nextButton
						.setBackgroundDrawable(playerBackground.settingsDrawable);
			} else {
				this.nextButton
						.setBackground(playerBackground.settingsDrawable);
			}

			Rect scrollRect = playerBackground.sliderLineRect;

			scrollBar.setBitmaps(playerBackground.sliderLineBitmap,
					playerBackground.sliderButtonBitmap);
			this.scrollBar.layout(scrollRect.left, scrollRect.top,
					scrollRect.right, scrollRect.bottom);
			// The list reserves 110% of the slider button's width, with integer arithmetic; for
			// example, 35 * 11 / 10 = 38.
			this.songList.setScrollBarWidth(playerBackground.sliderButtonBitmap
					.getWidth() * 11 / 10);

			// anchorRect holds this view's position in its parent; localBounds holds the same size
			// starting at 0,0.
			this.anchorRect.set(getLeft(), getTop(), getRight(), getBottom());
			this.localBounds.set(0, 0, getWidth(), getHeight());

			displayRect = playerBackground.titleRect;
			this.headerView.layout(displayRect.left, displayRect.top,
					displayRect.right, displayRect.bottom);

			// Main and lyrics panel grid as fractions of the width: captions from 0.1 to 0.3,
			// values from 0.31 to 0.9, rows starting at 0.016, each 0.057 tall and 0.0625 apart.
			// Example at a width of 720: the first caption tile is (72,11)-(216,52).
			float col1Start = 0.1f;
			float col1Width = 0.2f;
			float col1End = col1Start + col1Width;
			float col2Start = col1End + 0.01f;
			float col2End = 0.9f;
			float row1Start = 0.016f;
			float row1H = 0.0625f;
			float rowTh = 0.057f;

			// Tile 1
			Rect tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.artistLabelTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.artistLabelTopRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.artistValueTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.artistValueTopRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 2
			row1Start += row1H;
			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.titleLabelTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.titleLabelLower.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.titleValueTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.titleValueLower.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 3
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.albumLabelTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			tileRect = scaledRect(col1Start, row1Start, 1.0f - col1Start,
					row1Start + rowTh);
			// The four lyric rows span 0.1 to 0.9 and start at the third row, 0.016 + 2 * 0.0625 =
			// 0.141, then step by 0.0625, so the last one starts at 0.3285.
			for (int i = 0; i < lyricRows.length; i++) {
				tileRect = scaledRect(col1Start, row1Start + (i * row1H),
						1.0f - col1Start, row1Start + (i * row1H) + rowTh);

				this.lyricRows[i].setBounds(tileRect.left, tileRect.top,
						tileRect.right, tileRect.bottom);
			}
			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.albumValueTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 4
			row1Start += row1H;
			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.genreLabel.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.genreValueTop.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 5
			row1Start += row1H;
			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.yearRowLeft.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.yearRowRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 6
			row1Start += row1H;
			tileRect = scaledRect(col1Start, row1Start, col1Start + col1Width,
					row1Start + rowTh);
			this.lengthLabel.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			tileRect = scaledRect(col2Start, row1Start, col2End, row1Start
					+ rowTh);
			this.lengthValue.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Star rating
			tileRect = scaledRect(0.5f, 0.293f, 0.99f, 0.376f);
			this.ratingView.layout(tileRect.left, tileRect.top, tileRect.right,
					tileRect.bottom);

			// Tile 1
			col1Start = 0.47f;
			col1End = 0.9f;
			row1Start = 0.0166f;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.artistValueArtwork.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.artistValueLeft.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 2
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.albumValueArtwork.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 3
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.lengthValueRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			this.albumValueRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 4
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.yearRowRightAlt.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.artistRowRight.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 5
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.genreValueArtwork.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);
			this.albumRowLeft.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// Tile 6
			row1Start += row1H;

			tileRect = scaledRect(col1Start, row1Start, col1End, row1Start
					+ rowTh);
			this.albumLabel.setBounds(tileRect.left, tileRect.top,
					tileRect.right, tileRect.bottom);

			// The playlist name marquee sits near the top right, using the same row height as the
			// other tiles.
			tileRect = scaledRect(0.7f, 0.0083f, 0.97f, 0.0083f + 0.057f);

			playlistNameView.layout(tileRect.left, tileRect.top, tileRect.right,
					tileRect.bottom);

			// Computed the same way as in updateControls, but only after artistLabelTop has just
			// received its bounds, so the height reflects the new layout.
			float songListH = 0.9f * artistLabelTop.getBoundsHeight();
			int songListHeight = (int) songListH;
			int userHeight = PlayerSettings.getPlaylistFont(activity);

			if (userHeight >= 0) {
				songListHeight = userHeight;
			}
			this.songList.setRowHeight(songListHeight);
			this.songList.setBottomShaderHeight(songListHeight / 2);
		}

	}

	// All coordinates are fractions of the view width
	private Rect scaledRect(float x, float y, float x1, float y1) {
		// Both axes are scaled by the width, so the tile shapes stay the same whatever the height.
		// Values are truncated by the int cast: with a width of 720, (0.1, 0.016, 0.3, 0.073)
		// gives (72,11,216,52). A new Rect is returned on each call.
		Rect r = new Rect();
		r.left = (int) (bounds.width() * x);
		r.top = (int) (bounds.width() * y);
		r.right = (int) (bounds.width() * x1);
		r.bottom = (int) (bounds.width() * y1);
		return r;
	}

	/**
	 * -1 until the first setActiveTab call; after that it is 0 main, 1 artwork, 2 album or 3
	 * lyrics, matching getPanelForTab.
	 */
	int activeTab = -1;

	public MarqueeTextDrawer artistValueArtwork, artistValueLeft;
	public MarqueeTextDrawer artistLabelTop,artistValueTop;
	public MarqueeTextDrawer genreValueTop,artistRowRight;
	public MarqueeTextDrawer titleLabelTop,titleLabelLower,titleValueTop,titleValueLower;
	public MarqueeTextDrawer albumLabelTop;
	public MarqueeTextDrawer yearRowRight,yearRowRightAlt;public MarqueeTextDrawer 	lengthLabel;
	public MarqueeTextDrawer	lengthValue;
	public MarqueeTextDrawer albumValueTop;
	public MarqueeTextDrawer albumValueArtwork;
	public MarqueeTextDrawer		lengthValueRight;
	public MarqueeTextDrawer 	yearRowLeft;

	public MarqueeTextDrawer genreValueArtwork;
	public MarqueeTextDrawer lyricRows[];
	public MarqueeTextDrawer albumRowLeft;
			public MarqueeTextDrawer albumValueRight;
	public MarqueeTextDrawer genreLabel;
	public MarqueeTextDrawer		artistLabelTopRight, artistValueTopRight;
	public MarqueeTextDrawer albumLabel;
	private Paint drawPaint = new Paint();

	private int frameCounter = 0;

	/**
	 * Labels the two edge tabs for the given tab. Values outside 0 to 3 leave the text as it is
	 * but still invalidate both labels.
	 */
	final void setTabText(int tab) {
		switch (tab) {
		case 0:
			tabLeftLabel.setText(R.string.tab_lyrics);
			tabRightLabel.setText(R.string.tab_album);
			break;
		case 1:
			tabLeftLabel.setText(R.string.tab_text);
			tabRightLabel.setText(R.string.tab_artist);
			break;
		case 2:
			tabLeftLabel.setText(R.string.tab_album);
			tabRightLabel.setText(R.string.tab_lyrics);
			break;
		case 3:
			tabLeftLabel.setText(R.string.tab_artist);
			tabRightLabel.setText(R.string.tab_text);
			break;
		}
		tabLeftLabel.invalidate();
		tabRightLabel.invalidate();
	}

	/**
	 * Returns null for any value outside 0 to 3.
	 */
	MosaicView getPanelForTab(int tab) {
		switch (tab) {
		case 0:
			return mainPanel;
		case 1:
			return artworkPanel;
		case 2:
			return albumPanel;
		case 3:
			return lyricsPanel;
		}
		return null;
	}

	public void refreshPlayback() {
		// Returns quietly before loadPlaylist has created the controller.
		if (playbackController == null
				|| playbackController.getPlaylist() == null) {
			return;
		}

		// Selects the active row with true as the second argument, where reloadPlaylist passes
		// false, and then refreshes the displayed fields.
		this.songList.selectRow(playbackController.getPlaylist().getActiveIndex(),
				true);
		updateDisplayedSong();
	}

	public void onResumeView() {
		if (debugLogging) {
			Log.d("PLAYERVIEW", "Active playlist ID:"+playbackController.getPlaylist().id);
		}
		// Must come first: updateLyricsTab below does nothing unless the activity's current view
		// is this one.
		this.activity.setCurrentView(this);
		this.playerBackground.setPanelListener(this.panelListener);
		this.playerBackground.setTouchListeners(true,tabLeftLabel, leftTouchListener,
				leftClickListener);
		this.playerBackground.setTouchListeners(false,tabRightLabel, rightTouchListener,
				rightClickListener);
		// Makes the player use this view's playlist id before the artwork and lyrics are reloaded.
		this.activity.playerManager.getPlayer().selectPlaylist(
				this.playbackController.getPlaylist().id);
		updateArtwork();
		updateLyricsTab();
	}

	public boolean updateAnimations(boolean redraw) {
		boolean b = false;
		// Every |= evaluates its right side, so all four panels advance their tiles whether or not
		// they are visible.
		b |= mainPanel.refreshTiles(redraw);
		b |= artworkPanel.refreshTiles(redraw);
		b |= albumPanel.refreshTiles(redraw);
		b |= lyricsPanel.refreshTiles(redraw);
		// The marquee is invalidated only when redraw is set, but its scroll still counts toward
		// the result. The method returns true if any panel or the marquee changed.
		boolean scrolledText = playlistNameView.marquee.advanceScroll();
		if (scrolledText) {
			if (redraw) {
				playlistNameView.invalidate();

			}
		}
		b |= scrolledText;
		return b;
	}

	/**
	 * Created once in loadPlaylist and attached to the song list there; it is null before that.
	 */
	public ScrollThumbView scrollBar;

}
