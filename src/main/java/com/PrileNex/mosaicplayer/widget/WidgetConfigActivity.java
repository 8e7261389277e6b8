/*
 * Lets the user configure a home-screen widget while watching a live preview hosted in the screen
 * itself. onCreate reads the widget id, binds each control that exists in the subclass layout to
 * its stored value and listener, then hosts a preview view sized from the provider's minimum size.
 * Listeners write settings and set dirty, and RefreshTask, running between onResume and onPause,
 * rebuilds the preview when dirty is set. Without an id from the launcher, onCreate allocates one
 * that exists only for the preview and is released in onDestroy. Subclasses choose the layout and
 * the provider.
 */
package com.PrileNex.mosaicplayer.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.PrileNex.mosaicplayer.R;

import java.util.List;

public abstract class WidgetConfigActivity extends Activity {
        private final int hostId = 357161;

        private AppWidgetHost widgetHost;
        private AppWidgetManager widgetManager;
        private Button saveButton;
        Button bckColorButton;
        Button txtColorButton;
        private SeekBar alphaSeekBar;
        CheckBox albumArtCheck;
        CheckBox songIndexCheck;
        CheckBox songArtistCheck;
        CheckBox songAlbumCheck;
        CheckBox titleBoldCheck;
        CheckBox titleItalicCheck;
        CheckBox artistBoldCheck;
        CheckBox artistItalicCheck;
        CheckBox albumBoldCheck;
        CheckBox albumItalicCheck;
        Spinner titleSizeSpinner;
        Spinner artistSizeSpinner;
        Spinner albumSizeSpinner;

        AppWidgetHostView previewView;
        /**
         * Zero equals AppWidgetManager.INVALID_APPWIDGET_ID, so when no id is passed in, onCreate
         * takes the allocate-a-preview-id path.
         */
        int widgetId = 0;
        /**
         * Shared with the listeners and RefreshTask: any setting change sets it, and the next
         * refresh pass clears it and rebuilds the preview.
         */
        boolean dirty = false;

        Handler handler;
        WidgetProvider widget;

        /**
         * Each helper holds this activity and reads or writes its package-private fields directly,
         * so those fields must exist before the helpers run.
         */
        Runnable refreshTask = new RefreshTask(this);
        AdapterView.OnItemSelectedListener spinnerListener = new SpinnerListener(this);
        CompoundButton.OnCheckedChangeListener checkListener = new CheckListener(this);
        SeekBar.OnSeekBarChangeListener seekListener = new BackgroundAlphaListener(this);
        View.OnClickListener clickListener = new ColorButtonListener(this);

        public WidgetConfigActivity() {
                super();
        }

        @Override
        public void onResume() {
                super.onResume();

                // Forcing dirty makes the first run rebuild at once; that run also schedules the
                // 500 ms loop that onPause cancels.
                dirty = true;
                refreshTask.run();
        }

        @Override
        public void onPause() {
                super.onPause();
                // Stops the polling so no rebuilds happen while the screen is not in the
                // foreground.
                handler.removeCallbacks(refreshTask);
        }

        @Override
        public void onStart() {
                super.onStart();
                widgetHost.startListening();
                // While the screen is visible, the widget id carries the preview variant, which
                // shows placeholder artist and album text even with no track loaded.
                widgetManager.updateAppWidget(widgetId, widget.buildViews(this, widgetId, true));
        }

        @Override
        public void onStop() {
                super.onStop();
                widgetHost.stopListening();
                // On leaving, the same id is switched back to the normal views, so a placed widget
                // shows the saved settings.
                widgetManager.updateAppWidget(widgetId, widget.buildViews(this, widgetId, false));
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // An id that onCreate allocated belongs to this screen alone.
                if(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) == AppWidgetManager.INVALID_APPWIDGET_ID) widgetHost.deleteAppWidgetId(widgetId);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Must exist before onResume, whose first refresh run posts the next run through
                // this handler.
                handler = new Handler();

                // If this activity was started with an intent without a
                // widget ID, create a new configuration.
                // Otherwise this activity is being requested to show an
                // configuration, and the intent will contain the widget ID
                // of the widget being requested.
                Bundle extras = getIntent().getExtras();
                // With extras present but no id, the default leaves widgetId invalid and a preview
                // id is allocated below.
                if(extras != null) {
                        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                setContentView(getLayoutId());

                // Created before the controls are bound, because each control reads its initial
                // value through the provider's settings.
                widget = createProvider();

                saveButton = (Button)findViewById(R.id.wcfgsave);
                if(saveButton != null) saveButton.setOnClickListener(new FinishListener(this));
                bckColorButton = (Button)findViewById(R.id.wcfgbckcol);
                if(bckColorButton != null) bckColorButton.setOnClickListener(clickListener);
                txtColorButton = (Button)findViewById(R.id.wcfgtxtcol);
                if(txtColorButton != null) txtColorButton.setOnClickListener(clickListener);
                alphaSeekBar = (SeekBar)findViewById(R.id.wcfgbckalpha);
                if(alphaSeekBar != null) {
                        alphaSeekBar.setMax(255);
                        // Range 0 to 255 with default 128, matching the default background alpha
                        // that applyCommonViews uses.
                        alphaSeekBar.setProgress(widget.getSettings(this).getInt(widgetId, "bckalpha", 128));
                        alphaSeekBar.setOnSeekBarChangeListener(seekListener);
                }
                songIndexCheck = (CheckBox)findViewById(R.id.wcfgsongindex);
                if(songIndexCheck != null) {
                        // The stored value is applied before the listener is attached, so
                        // restoring it does not write it back or mark the preview dirty.
                        songIndexCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "songindex", true));
                        songIndexCheck.setOnCheckedChangeListener(checkListener);
                }
                albumArtCheck = (CheckBox)findViewById(R.id.wcfgalbumart);
                if(albumArtCheck != null) {
                        albumArtCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "albumart", true));
                        albumArtCheck.setOnCheckedChangeListener(checkListener);
                }
                songArtistCheck = (CheckBox)findViewById(R.id.wcfgartist);
                if(songArtistCheck != null) {
                        songArtistCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "songartist", true));
                        songArtistCheck.setOnCheckedChangeListener(checkListener);
                }
                songAlbumCheck = (CheckBox)findViewById(R.id.wcfgalbum);
                if(songAlbumCheck != null) {
                        songAlbumCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "songalbum", true));
                        songAlbumCheck.setOnCheckedChangeListener(checkListener);
                }
                titleSizeSpinner = (Spinner)findViewById(R.id.wcfgtitlesize);
                if(titleSizeSpinner != null) {
                        // Spinners store an offset from 14 while their positions start at 0, so 3
                        // is added here. A stored -3 maps back to position 0.
                        titleSizeSpinner.setSelection(widget.getSettings(this).getInt(widgetId, "titlesize", 0)+3);
                        titleSizeSpinner.setOnItemSelectedListener(spinnerListener);
                }
                artistSizeSpinner = (Spinner)findViewById(R.id.wcfgartistsize);
                if(artistSizeSpinner != null) {
                        artistSizeSpinner.setSelection(widget.getSettings(this).getInt(widgetId, "artistsize", 0)+3);
                        artistSizeSpinner.setOnItemSelectedListener(spinnerListener);
                }
                albumSizeSpinner = (Spinner)findViewById(R.id.wcfgalbumsize);
                if(albumSizeSpinner != null) {
                        albumSizeSpinner.setSelection(widget.getSettings(this).getInt(widgetId, "albumsize", 0)+3);
                        albumSizeSpinner.setOnItemSelectedListener(spinnerListener);
                }
                titleBoldCheck = (CheckBox)findViewById(R.id.wcfgtitlebold);
                if(titleBoldCheck != null) {
                        titleBoldCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "titlebold", false));
                        titleBoldCheck.setOnCheckedChangeListener(checkListener);
                }
                titleItalicCheck = (CheckBox)findViewById(R.id.wcfgtitleitalic);
                if(titleItalicCheck != null) {
                        titleItalicCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "titleitalic", false));
                        titleItalicCheck.setOnCheckedChangeListener(checkListener);
                }
                artistBoldCheck = (CheckBox)findViewById(R.id.wcfgartistbold);
                if(artistBoldCheck != null) {
                        artistBoldCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "artistbold", false));
                        artistBoldCheck.setOnCheckedChangeListener(checkListener);
                }
                artistItalicCheck = (CheckBox)findViewById(R.id.wcfgartistitalic);
                if(artistItalicCheck != null) {
                        artistItalicCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "artistitalic", false));
                        artistItalicCheck.setOnCheckedChangeListener(checkListener);
                }
                albumBoldCheck = (CheckBox)findViewById(R.id.wcfgalbumbold);
                if(albumBoldCheck != null) {
                        albumBoldCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "albumbold", false));
                        albumBoldCheck.setOnCheckedChangeListener(checkListener);
                }
                albumItalicCheck = (CheckBox)findViewById(R.id.wcfgalbumitalic);
                if(albumItalicCheck != null) {
                        albumItalicCheck.setChecked(widget.getSettings(this).getBoolean(widgetId, "albumitalic", false));
                        albumItalicCheck.setOnCheckedChangeListener(checkListener);
                }
                LinearLayout previewLayout = (LinearLayout)findViewById(R.id.widgetpreview);

                // Get a widget manager
                widgetManager = AppWidgetManager.getInstance(this);
                // Initialize the widget host
                widgetHost = new AppWidgetHost(this, hostId);

                AppWidgetProviderInfo widgetInfo;
                // No id from the launcher: allocate a host-only id and look up this app's provider
                // entry whose class matches the subclass's provider.
                if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                        // Allocate a new ID for this widget
                        widgetId = widgetHost.allocateAppWidgetId();
                        // Query the provider info for this app
                        List<AppWidgetProviderInfo> providers = widgetManager.getInstalledProviders();
                        // Select the provider of this app matching the widget class
                        widgetInfo = null;
                        // The first installed provider whose package and class name both match is
                        // used.
                        for(int i=0;i<providers.size();i++) {
                                if(providers.get(i).provider.getPackageName().equals("com.PrileNex.mosaicplayer") &&
                                   providers.get(i).provider.getClassName().equals(widget.getClass().getName())) {
                                        widgetInfo = providers.get(i);
                                        break;
                                }
                        }
                } else {
                        // Return the existing widget
                        Intent result = new Intent();
                        // Returning the id with RESULT_OK is how the launcher learns the
                        // configuration completed for its widget.
                        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, result);
                        // Get this widget info
                        widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
                }

                // Get the size of the widget
                int[] previewSize = computePreviewSize(widgetInfo.minWidth, widgetInfo.minHeight);
                // The preview container is fixed to the computed grid size and centred in its
                // parent.
                RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewSize[0], previewSize[1]);
                previewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                previewLayout.setLayoutParams(previewParams);
                // Initialize the widget
                previewView = widgetHost.createView(this, widgetId, widgetInfo);
                previewLayout.addView(previewView);
        }

        /**
         * Converts a provider's minimum size into preview pixels by counting the grid cells it
         * would span. Each cell is then drawn at the preview cell size, with gaps between
         * neighbouring cells.
         */
        public int[] computePreviewSize(int minWidth, int minHeight) {
                Resources res = getResources();
                // Cell sizes
                int cell_width = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
                int cell_height = res.getDimensionPixelSize(R.dimen.workspace_cell_height);
                // Gap between cells
                int width_gap = res.getDimensionPixelSize(R.dimen.workspace_width_gap);
                int height_gap = res.getDimensionPixelSize(R.dimen.workspace_height_gap);
                // Preview cell sizes
                int preview_cell_size = res.getDimensionPixelSize(R.dimen.preview_cell_size);
                // The smaller of the two cell sides is used for both axes, so the span never
                // undercounts along the shorter side.
                int cell_size = Math.min(cell_width, cell_height);
                // Compute width and height
                int columnSpan = (minWidth+cell_size-1)/cell_size;
                int rowSpan = (minHeight+cell_size-1)/cell_size;

                // n cells have n-1 gaps. With a preview cell of 50 and gap of 10, 4 columns give
                // 50*4+3*10=230 pixels.
                return new int[] {preview_cell_size*columnSpan+(columnSpan-1)*width_gap, preview_cell_size*rowSpan+(rowSpan-1)*height_gap};
        }

        public abstract int getLayoutId();
        public abstract WidgetProvider createProvider();
}
