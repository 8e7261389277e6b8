/*
 * Screen for the player's audio effects: equalizer bands, virtualizer, bass boost, volume and
 * preset choice. onCreate finds the widgets and attaches listener objects that each receive this
 * activity. onStart either refreshes at once when the effects already have a player, or starts
 * MosaicPlayerService and waits for the attach callback. refreshUi builds the band controls once
 * through initEqualizer, then copies the current playlist's effect settings into the widgets.
 * onResume and onPause pair the volume receiver registration and the foreground flag, and onPause
 * saves the effect settings once the equalizer has been set up.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.PrileNex.artworkprovider.ImageUtils;

import java.util.ArrayList;

@SuppressLint("NewApi") 
public class EffectsActivity extends Activity 
{
	private TextView bassLabel;
	private TextView virtualizerLabel;
	/**
	 * Cleared by updateBands together with invalidating curveView, marking the drawn curve as out
	 * of date.
	 */
	boolean curvePlotted = false;

	/**
	 * Stays -1 until loadPresets or refreshUi reads the index; index 0 is the manual preset that
	 * updateManualLabel relabels and updateButtons treats specially.
	 */
	int selectedPreset = -1;
	int streamVolume = 1;
	/**
	 * The volume fraction the user last set with the volume bar; AudioStateReceiver compares it
	 * with the current one.
	 */
	float savedVolume;
	TextView deleteButton;
	TextView saveButton;
	SeekBar volumeSeek;
	SeekBar bassSeek;
	SeekBar virtualizerSeek;
	Spinner presetSpinner;

	/**
	 * Filled by collectPresetNames; entry 0 is rewritten in place by updateManualLabel, and the
	 * adapter wraps this same list.
	 */
	ArrayList presetNames = new ArrayList();
	ArrayAdapter presetAdapter;
	CheckBox enableCheckBox;
	RadioButton playlistRadio;
	RadioButton globalRadio;
	private HScrollView scroller;
	EQHolder equalizerGroup;
	Rect clipRect;
	
	DrawView curveView;
	/**
	 * Raised while refreshUi pushes settings into widgets, because calls like setProgress and
	 * setChecked fire the same listeners a user touch does.
	 */
	boolean updatingUi = false;
	
	CompoundButton.OnCheckedChangeListener presetModeListener = new EffectScopeListener(this);

	CompoundButton.OnCheckedChangeListener enableListener = new EqualizerEnableListener(this);

    OnAttachedListener playbackCallback = new EffectsAttachedListener(this);

	private boolean effectsReady = false;

    View.OnClickListener saveDeleteListener = new PresetButtonListener(this);

    SeekBar.OnSeekBarChangeListener seekListener = new ControlSeekListener(this);

    AdapterView.OnItemSelectedListener presetListener = new PresetSpinnerListener(this);
	
    private AudioStateReceiver volumeReceiver;
    
	/**
	 * Per-band arrays, all sized bandCount by initEqualizer; bandGains holds each band's level
	 * scaled to -1..1 by updateBands.
	 */
	float[] bandGains;
	TextView[] bandGainLabels;
	TextView[] bandFreqLabels;
	CheckableView[] bandChecks;
	ScrollThumbView[] bandSliders;
	int bandCount;
	/**
	 * Band level limits from getBandLevelRange; levels are in hundredths of a dB, as the labels
	 * built in updateBands show.
	 */
	int minLevel;
	int maxLevel;
	
	DrawCallback curveDrawListener = new WaveformRenderer(this);
	BoundsListener layoutListener = new LayoutCallbackImpl(this);
	
	Bitmap curveBitmap;
	ScrollPositionListener scrollListener = new BandKnobListener(this);
	Bitmap thumbBitmap;
	Bitmap trackBitmap;
	Bitmap sliderBitmap;
	
	AppController player;
	
	CatmullRomSpline curve;
	
	@Override
	public void onStart()
	{
		super.onStart(); 
        
        // With a player already present the widgets can be filled now; otherwise the callback set
        // below is what later brings the screen up to date.
        if (player.getAudioEffects().hasPlayer() == true)
        	refreshUi();
        else
        {
        	Intent intent = new Intent(this, MosaicPlayerService.class);
        	startService(intent);
        	// This callback is cleared again in onPause, so it fires only while the activity is in
        	// front.
        	player.getAudioEffects().setListener(this.playbackCallback);
        }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        player.setForeground(true); 
		
        // Modify settings of objects before coming into user view  
        IntentFilter volumeFilter = new IntentFilter();
    	volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
    	// Paired with unregisterReceiver in onPause; keeping the two calls in these matching
    	// lifecycle methods keeps registration balanced.
    	registerReceiver(volumeReceiver, volumeFilter);
	}

	/*
	* Gets the slider position based on the system volume level
	*/
	final float getVolumeLevel()
	{
		// Also refreshes streamVolume as a side effect.
		streamVolume = player.getAudioEffects().getCurrentVolume();
		double volumeControlStep = player.getAudioEffects().getVolumeFraction();
		
		// Maps the volume fraction v to 1 - (10^(1-v) - 1) / 9: v = 1 gives 1, v = 0 gives 0, and
		// v = 0.5 gives 1 - (3.162 - 1) / 9, about 0.760, so the slider rises faster than v at low
		// fractions.
		float level = (float)((Math.pow(10.0, 1.0 - volumeControlStep) - 1.0) / 9.0);
		
        return 1.0F - level;		
	}
	
    @Override
    public void onPause() 
    {
 	  	super.onPause();

        player.setForeground(false); 
        // Detaches the attach callback so a paused screen is not refreshed.
        player.getAudioEffects().setListener((OnAttachedListener) null);

        unregisterReceiver(volumeReceiver);
        
        // effectsReady becomes true only after initEqualizer succeeds, so nothing is saved when
        // the equalizer could not be set up.
        if (effectsReady == true)
        {
	        player.getAudioEffects().saveSettings();
	        
	        // isEnabled is the same test that picks the per-playlist manual label in
	        // updateManualLabel; when it is false the library's current item is paused on leaving.
	        if (player.getAudioEffects().isEnabled() == false)
				player.getMosaicLibrary().pauseCurrent();
        }
    }
    
    @Override
    public void onDestroy() 
    {
     super.onDestroy();
     clipRect = null;
     // Pairs with AppController.getInstance(this) in onCreate.
     player.release(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		clipRect = null;
		
		super.onCreate(savedInstanceState);

        player = AppController.getInstance(this);      
		
        // Created here but registered only in onResume.
        volumeReceiver = new AudioStateReceiver(this);
        
        // Create the layout
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // requestWindowFeature above must run before setContentView, because Android rejects
        // window features once content has been set.
        setContentView(R.layout.effects);
        
        // Set up listeners
        globalRadio = (RadioButton)findViewById(R.id.rbGlobal);
        playlistRadio = (RadioButton)findViewById(R.id.rbPlaylist);
        globalRadio.setOnCheckedChangeListener(presetModeListener);
        playlistRadio.setOnCheckedChangeListener(presetModeListener);
        equalizerGroup = (EQHolder)findViewById(R.id.eqholdergroup);
        scroller = (HScrollView)findViewById(R.id.eqscroller);
        // The scroller reports new bounds to layoutListener only when its size actually changes.
        scroller.setOnLayoutChangeListener(layoutListener);
        enableCheckBox = (CheckBox)findViewById(R.id.cbeqenable);
        enableCheckBox.setOnCheckedChangeListener(enableListener);
        presetSpinner = (Spinner)findViewById(R.id.eqpresets);
        presetSpinner.setOnItemSelectedListener(presetListener);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(
        this, R.array.reverb_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // setLayerType exists only from API 11, hence the version guard around these three
        // spacers.
        if (Build.VERSION.SDK_INT >= 11)
        {
	        findViewById(R.id.spacer2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        findViewById(R.id.spacer3).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        findViewById(R.id.spacer4).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        virtualizerLabel = (TextView)findViewById(R.id.lbvirtualizer);
        bassLabel = (TextView)findViewById(R.id.lbbass);
        saveButton = (TextView)findViewById(R.id.btsave);
        saveButton.setOnClickListener(saveDeleteListener);
        deleteButton = (TextView)findViewById(R.id.btdelete);
        deleteButton.setOnClickListener(saveDeleteListener);
        virtualizerSeek = (SeekBar)findViewById(R.id.sbvirtualizer);
        // Virtualizer and bass boost strengths both use a 0..1000 progress range, matching the
        // values refreshUi copies from the playlist settings.
        virtualizerSeek.setMax(1000);
        virtualizerSeek.setOnSeekBarChangeListener(seekListener);
        bassSeek = (SeekBar)findViewById(R.id.sbbassboost);
        bassSeek.setMax(1000);
        bassSeek.setOnSeekBarChangeListener(seekListener);
        volumeSeek = (SeekBar)findViewById(R.id.sbvolume);
        volumeSeek.setOnSeekBarChangeListener(seekListener);
        volumeSeek.setMax(player.getAudioEffects().getMaxVolume());
        volumeSeek.setMax(256);
	}
	
	/**
	 * Initializes all EQ band sliders etc
	 */
	private boolean initEqualizer() 
	{
		// Makes the method idempotent: band views are built once, and later refreshUi calls only
		// update their values.
		if(effectsReady)
		{
			return true;
		}
		if(!player.getAudioEffects().hasEqualizer())
		{
			// Picks the toast text: an unsupported SDK gets the version message, any other missing
			// equalizer gets the generic error.
			if(!player.getAudioEffects().isSdkSupported())
			{
				Toast.makeText(this, "Android version 2.3+ required", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "Android error occured during initializing sound effects", Toast.LENGTH_SHORT).show();
			}
        
			return false;
		}

		// Set before the views are built so a repeated call cannot add a second set of band views
		// to equalizerGroup.
		effectsReady = true;
		
		loadPresets();
        
		bandCount = player.getAudioEffects().getBandCount();
	 
		bandSliders = new ScrollThumbView[bandCount];
		bandFreqLabels = new TextView[bandCount];
		bandChecks = new CheckableView[bandCount];
		bandGains = new float[bandCount];
		bandGainLabels = new TextView[bandCount];

		// bounds[0] is the lowest band level and bounds[1] the highest; updateBands scales
		// negative levels by the first and positive ones by the second.
		short[] bounds = player.getAudioEffects().getBandLevelRange();
		minLevel = bounds[0];
		maxLevel = bounds[1];
	
		curveView = (DrawView)findViewById(R.id.eqdrawview);

		curveView.setOnDrawListener(curveDrawListener);

		curve = new CatmullRomSpline();
 	  
		// Each band adds four children to equalizerGroup in a fixed order: slider, check,
		// frequency label, gain label.
		for(short i = 0; i < bandCount; i++)
		{
			bandSliders[i] = new ScrollThumbView(this);
			bandSliders[i].setOnScrollListener(this.scrollListener);
			equalizerGroup.addView(bandSliders[i]);
  	  		
  	  		bandFreqLabels[i] = new TextView(this);
  	  		bandFreqLabels[i].setFocusable(false);
  	  		bandFreqLabels[i].setFocusableInTouchMode(false);
  	  		String freq;
  	  		// Worked examples of the label: 62000 becomes 62 and reads "62Hz"; 14000000 becomes
  	  		// 14000, divides evenly and reads "14kHz"; 3650000 becomes 3650, truncates to 36
  	  		// tenths and reads "3.6kHz".
  	  		int freqVal = player.getAudioEffects().getCenterFrequency(i) / 1000;
  	  		if(freqVal < 1000)
  	  		{
  	  			freq = Integer.toString(freqVal) + "Hz";
  	  		}
  	  		else
  	  		{
  	  			if(freqVal % 1000 == 0)
  	  			{
  	  				freq = Integer.toString(freqVal / 1000);
  	  			}
  	  			else
  	  			{
  	  				freq = Float.toString((freqVal / 100) / 10.0F);
  	  			}
	  			freq = freq + "kHz";
  	  		}
  	  		
  	  		bandChecks[i] = new CheckableView(this);
  	  		bandChecks[i].setFocusable(false);
  	  		bandChecks[i].setFocusableInTouchMode(false);
  	  		bandChecks[i].setOnCheckedListener(checkListener);

  	  		equalizerGroup.addView(bandChecks[i]);
  	  		bandFreqLabels[i].setText(freq);
  	  		bandFreqLabels[i].setFocusable(false);
  	  		bandFreqLabels[i].setFocusableInTouchMode(false);
  	  		bandFreqLabels[i].setGravity(Gravity.CENTER);
  	  		equalizerGroup.addView(bandFreqLabels[i]);
  	  		bandGainLabels[i] = new TextView(this);
  	  		bandGainLabels[i].setFocusable(false);
  	  		bandGainLabels[i].setFocusableInTouchMode(false);
  	  		bandGainLabels[i].setGravity(Gravity.CENTER);
  	  		equalizerGroup.addView(bandGainLabels[i]);
		}
	    // Runs only after every band's views exist, since it writes into all four arrays.
	    updateBands();
	    
	    // Virtualizer and bass sections are shown only when the effects report that effect
	    // present.
	    if (player.getAudioEffects().hasVirtualizer() == true)
	    	findViewById(R.id.layout_virtualizer).setVisibility( View.VISIBLE );
	    else
	    	findViewById(R.id.layout_virtualizer).setVisibility( View.GONE );
	    
	    
	    if (player.getAudioEffects().hasBassBoost() == true)
	    	findViewById(R.id.layout_bass).setVisibility( View.VISIBLE );
	    else
	    	findViewById(R.id.layout_bass).setVisibility( View.GONE );
		
		return true;
	}
	
	/**
	 * Field initializers run at construction, so this listener exists before initEqualizer
	 * attaches it, even though it is declared after that method.
	 */
	OnCheckedListener checkListener = new BandResetListener(this);
	
	/**
	 * Updates the manual preset label
	 */
	private void updateManualLabel()
	{
		// Returns early until loadPresets has filled the list, so refreshUi cannot touch a missing
		// entry 0.
		if(presetNames.size() == 0)
			return;
		
        if (player.getAudioEffects().isEnabled() == false)
        	presetNames.set(0, "Manual (" + player.getMosaicLibrary().getCurrentPlaylist().getName() + ")");
        else
        	presetNames.set(0, "Manual / global");
		// The adapter wraps presetNames itself, so editing the list and notifying is enough to
		// update the spinner text.
		presetAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Gets preset names and updates presetSpinner
	 */
	final void loadPresets() 
	{
		presetNames.clear();
		player.getAudioEffects().collectPresetNames(presetNames);
		// A new adapter over the same list is made on each call, replacing the spinner's previous
		// one.
		presetAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, presetNames);
		presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setAdapter(presetAdapter);
		selectedPreset = player.getAudioEffects().getSelectedPresetIndex();
		presetSpinner.setSelection(selectedPreset);
	}

	/**
	 * Updates colors based on enabled state
	 */
	final void updateVirtualizerColor()
	{
		// A strength above 0 gets the active color; zero shows the grayscale form of the same
		// color.
		if(player.getMosaicLibrary().getCurrentPlaylist().getEffects().virtualizerStrength > 0)
		{
			virtualizerLabel.setTextColor(-13387800);
		}
		else
		{
			virtualizerLabel.setTextColor(ImageUtils.toGrayscale(-13387800));
		}
	}
	
	/**
	 * Updates colors based on enabled state
	 */
	final void updateBassColor()
	{
		if(player.getMosaicLibrary().getCurrentPlaylist().getEffects().bassBoostStrength > 0)
		{
			bassLabel.setTextColor(-13387800);
		}
		else
		{
			bassLabel.setTextColor(ImageUtils.toGrayscale(-13387800));
		}
	}

	/**
	 * Updates settings/colors based on enabled state
	 * of playlist / global mode
	 */
	final void refreshUi()
	{
		updatingUi = true;
		
		// On failure the activity finishes after the toast from initEqualizer.
		if(initEqualizer() == false)
		{
			this.finish();
		}
		else
		{
			updateManualLabel();
			EqualizerSettings settings = player.getMosaicLibrary().getCurrentPlaylist().getEffects();
			playlistRadio.setText("Effects for " + player.getMosaicLibrary().getCurrentPlaylist().getName());
			// A playlist id below 0 disables the per-playlist option and forces the global radio
			// below.
			playlistRadio.setEnabled(player.getMosaicLibrary().getCurrentPlaylist().id >= 0);
	
			// Choice of radio: negative playlist id or isEnabled true selects global; otherwise
			// the playlist radio is checked.
			if(player.getMosaicLibrary().getCurrentPlaylist().id < 0)
			{
				globalRadio.setChecked(true);
			}
			else if(player.getAudioEffects().isEnabled() == true)
			{
				globalRadio.setChecked(true);
			}
			else
			{
				playlistRadio.setChecked(true);
			}
			selectedPreset = player.getAudioEffects().getSelectedPresetIndex();
			presetSpinner.setSelection(selectedPreset);
			
			// BUTTONS
			updateButtons();
			
			// WIDGETS
			enableCheckBox.setChecked(settings.enabled);
			updateVirtualizerColor();
			virtualizerSeek.setProgress(settings.virtualizerStrength);
			updateBassColor();
			bassSeek.setProgress(settings.bassBoostStrength);
			// The fraction from getVolumeLevel is scaled by the bar maximum; 0.760 on a 256
			// maximum gives progress 194.
			volumeSeek.setProgress((int)(getVolumeLevel() * volumeSeek.getMax()));	
			
			updatingUi = false;		
		}
	}
	
	/**
	 * Updates band gains from the current settings.
	 */
	final void updateBands()
	{
  	  	// Worked example with levels -1500..1500: level -600 gives label "-6.0db", gain -0.4,
  	  	// position 0.3 and slider 0.7; level 450 gives "+4.5db", gain 0.3, position 0.65 and
  	  	// slider 0.35. The slider value is inverted so a raised gain sits nearer the top.
  	  	for(short i = 0; i < bandCount; i++)
  	  	{
  	  		int level = player.getAudioEffects().getBandLevel(i);
  	  		// A band is checked whenever its level is nonzero.
  	  		bandChecks[i].setChecked(level != 0);
  	  		float level2 = (float)level;
  	  		int levelTenths = level / 10;
  	  		float levelDb = levelTenths / 10F;
  	  		String gain = Float.toString(levelDb) + "db";
  	  		// The plus sign follows the truncated tenths, so a level of 5 reads "0.0db" with no
  	  		// sign even though its check is set.
  	  		if(levelTenths > 0)
  	  		{
  	  			gain = "+" + gain;
  	  		}
  	  		bandGainLabels[i].setText(gain);
  	  		float gainFlt;
  	  		if(level2 < 0)
  	  		{
  	  			gainFlt = level2 / (float)-minLevel;
  	  		}
  	  		else
  	  		{
  	  			gainFlt = level2 / (float)maxLevel;
  	  		}
  	  		bandGains[i] = gainFlt;
  	  		float pos = (gainFlt + 1F) / 2F;
  	  		float inv = 1F - pos;
  	  		bandSliders[i].setProgress(inv);
  	  	}
  	  	curvePlotted = false;	
  	  	// Invalidating after clearing curvePlotted makes curveView redraw with the new gains.
  	  	curveView.invalidate();
	}
	
	/**
	 * Resets the colors of save/delete depending on selected
	 * preset
	 */
	final void updateButtons()
	{
		// Only the manual preset (index 0) can be saved; only user presets other than 0 can be
		// deleted, and isCustomPreset is never asked about index 0.
		if(this.selectedPreset == 0)
		{
			saveButton.setTextColor(-13387800);
			saveButton.setEnabled(true);
		}
		else
		{
			saveButton.setTextColor(ImageUtils.toGrayscale(-13387800));
			saveButton.setEnabled(false);
		}
		if(selectedPreset == 0 || !player.getAudioEffects().isCustomPreset(selectedPreset))
		{
			deleteButton.setTextColor(ImageUtils.toGrayscale(-13387800));
			deleteButton.setEnabled(false);
		}
		else
		{
			deleteButton.setTextColor(-13387800);
			deleteButton.setEnabled(true);
		}
	}
  
	/**
	 * Builds spline points from band gains: x steps by width / (length - 1) in whole pixels, and y
	 * is the center minus gain times 40 percent of the height. With width 500, height 200 and five
	 * values, x runs 0, 125 ... 500, and gains 1 and -1 land at y 20 and 180. values needs at
	 * least two entries, since the step divides by length - 1.
	 */
	void plotCurve(float[] values)
	{
		int height = curveView.getHeight(); 
		int width = curveView.getWidth(); 
		int length = values.length;
		int stepSize = width / (length - 1);
		curve.clear();
		FloatPair current = new FloatPair();
		for(int i = 0; i < length; i++)
		{
			current = new FloatPair();
			current.x = i * stepSize;
			current.y =  (height / 2) - ((values[i] * height * 40F) / 100F);
			curve.addPoint(current);
		}
	}
}
