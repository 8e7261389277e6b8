/*
 * Drives the equalizer, virtualizer and bass boost on an AudioPlayer's audio session. attachPlayer
 * creates the effects, loads saved band states from the database and builds the preset list, then
 * reloadSettings applies the current playlist's effect settings, so band and preset calls only act
 * after an attach. Band states live in one list: unnamed entries are keyed by a preset id, which
 * is -1 while effects are enabled and the current playlist id otherwise, and named entries are
 * custom presets. setBandLevel marks the state dirty, and saveSettings later writes it to the
 * database.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.PrileNex.artworkprovider.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(9)
public class EqualizerManager {
	private static final String TAG = EqualizerManager.class.getSimpleName();

	/**
	 * Held weakly and notified at most once, at the end of the next attachPlayer.
	 */
	private WeakReference listenerRef;
	/**
	 * Set when creating the equalizer throws, and cleared on each attach.
	 */
	private boolean failed;
	private AppController host;
	private Equalizer equalizer;
	private Virtualizer virtualizer;
	private BassBoost bassBoost;
	private int bandCount;
	/**
	 * Cached on the first getBandLevelRange call and never refreshed.
	 */
	private short[] bandLevelRange;
	private int maxVolume;
	/**
	 * Filled from the database on each attach, holding unnamed per-id states and named custom
	 * presets.
	 */
	private ArrayList bandStates;
	private EqualizerSettings settings = null;
	/**
	 * Set by setBandLevel and cleared by saveSettings when it persists the unnamed state.
	 */
	private boolean settingsDirty = false;
	private int minBandLevel = 0;
	private int maxBandLevel = 0;
	/**
	 * Built once, with "Manual" at index 0, and rebuilt only after deletePreset clears it.
	 */
	private ArrayList presets = new ArrayList();
	private AudioPlayer player = null;
	private AudioManager audioManager;
	/**
	 * Effects flag from PlayerSettings; it also picks the preset id used to key unnamed band
	 * states.
	 */
	private boolean enabled;
	
	public void setListener(OnAttachedListener listener)
	{
		if(listener == null)
			this.listenerRef = null;
		else
			this.listenerRef = new WeakReference(listener);
	}
	
	public EqualizerManager(AppController host)
	{
		this.host = host;
		this.enabled = PlayerSettings.getEffectsEnabled(this.host.getContext());
		this.settings = new EqualizerSettings();
		this.settings.enabled = PlayerSettings.getEqEnabled(this.host.getContext());
		this.settings.presetName = PlayerSettings.getEqPreset(this.host.getContext());
		this.settings.virtualizerStrength = PlayerSettings.getVirtualizer(host.getContext());
		this.settings.bassBoostStrength = PlayerSettings.getBass(host.getContext());
		this.audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
	}
	
	public AudioManager getAudioManager()
	{
		return audioManager;
	}
	
	public void setEnabled(boolean enabled)
	{
		if(enabled != this.enabled)
		{
			// Saving before storing the new flag writes the values and band state under the old
			// mode's preset id; reloadSettings then re-reads the flag.
			this.saveSettings();
			PlayerSettings.setEffectsEnabled(host.getContext(), enabled);
			reloadSettings();
		}
	}
	
	/**
	 * Stores the settings when effects are enabled.
	 * 
	 * If settingsDirty is true, the current band levels are stored as band state.
	 */
	public void saveSettings()
	{
		// General settings are only persisted while effects are enabled, but a dirty band state is
		// saved either way.
		if(this.enabled)
		{
			PlayerSettings.setEqEnabled(host.getContext(), this.settings.enabled);
			String name = this.settings.presetName != null ? this.settings.presetName : "";
			PlayerSettings.setEqPreset(host.getContext(), name);
			PlayerSettings.setVirtualizer(host.getContext(), this.settings.virtualizerStrength);
			PlayerSettings.setBass(host.getContext(), this.settings.bassBoostStrength);
		}
		if(this.settingsDirty)
		{
			this.settingsDirty = false;
			SavedBandState state = this.findOrCreateBandState(true);
			if(state != null)
				host.getDatabase().savePlaylistEqualizer(getPresetId(), state.bandLevels);
		}
	}
	
	private long getPresetId() {
		// -1 while effects are enabled, otherwise the current playlist's id.
		return this.enabled ? -1 : host.getMosaicLibrary().getCurrentPlaylist().id;
	}

	public EqualizerSettings getSettings()
	{
		return this.settings;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public void setPlayerVolume(float volume)
	{
		if(player != null)
			player.setMasterVolume(volume);
	}
	
	public void release()
	{
		// Once the effects are released and nulled, hasEqualizer, hasVirtualizer and hasBassBoost
		// return false.
		this.player = null;
		if(this.equalizer != null)
		{
			this.equalizer.release();
			this.equalizer = null;
		}
		if(this.virtualizer != null)
		{
			this.virtualizer.release();
			this.virtualizer = null;
		}
		if(this.bassBoost != null)
		{
			this.bassBoost.release();
			this.bassBoost = null;
		}
	}
	
	public boolean hasPlayer()
	{
		return this.player != null;
	}
	
	public void attachPlayer(AudioPlayer player)
	{
		this.player = player;
		failed = false;
		// Each effect starts null, so a failed creation below leaves its has-method returning
		// false.
		this.equalizer = null;
		this.virtualizer = null;
		this.bassBoost = null;
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int apiVersion = Build.VERSION.SDK_INT;
		if(apiVersion>= 9)
		{
			try {
				// Priority 0 on the player's own session, so the effect only alters this player's
				// output.
				this.equalizer = new Equalizer(0, player.getAudioSessionId());
				// Fills bandLevelRange before loadEqualizerPresets receives it.
				getBandLevelRange();
				bandCount = this.equalizer.getNumberOfBands();
				bandStates = new ArrayList();
				host.getDatabase().loadEqualizerPresets(bandCount,bandLevelRange,bandStates);
				buildPresetList();
				// Starts disabled; reloadSettings below enables it according to the playlist's
				// effect settings.
				this.equalizer.setEnabled(false);
			} catch (Exception e) {
				// On any failure the partial equalizer is released; the virtualizer and bass boost
				// are still tried, each on its own.
				e.printStackTrace();
				failed = true;
				if (this.equalizer != null)
					this.equalizer.release();
				this.equalizer = null;
			} 
			try {
				this.virtualizer  = new Virtualizer(0, player.getAudioSessionId());
			} catch (Exception ex)
			{
				this.virtualizer = null;
			}
			try {
				this.bassBoost  = new BassBoost(0, player.getAudioSessionId());
			}catch(Exception ex) {
				this.bassBoost = null;
			}
			player.setAuxSendLevel(1.0f);
		}	
		reloadSettings();
		// The listener is fired once and then dropped, so later attaches notify nobody unless it
		// is set again.
		if(this.listenerRef != null)
		{
			OnAttachedListener listener = (OnAttachedListener) this.listenerRef.get();
			if(listener != null)
				listener.onAttached();
			this.listenerRef = null;
		}
	}
	
	public void setVirtualizerStrength(short strength)
	{
		if(virtualizer != null)
		{
			virtualizer.setStrength(strength);
			// Strength 0 switches the effect off instead of running it at zero strength.
			virtualizer.setEnabled(strength > 0);
			host.getMosaicLibrary().getCurrentPlaylist().getEffects().virtualizerStrength = strength;
			Log.d(TAG,"Virtualizer"+virtualizer.getRoundedStrength());
		}
	}
	
	public void setBassBoostStrength(short strength)
	{
		if(this.bassBoost != null)
		{
			this.bassBoost.setStrength(strength);
			this.bassBoost.setEnabled(strength > 0);
			host.getMosaicLibrary().getCurrentPlaylist().getEffects().bassBoostStrength = strength;
			Log.d(TAG,"BassBoost"+this.bassBoost.getRoundedStrength());
		}
	}
	
	public  int getMaxVolume()
	{
		return maxVolume;
	}
	
	public int getCurrentVolume()
	{
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public float getVolumeFraction()
	{
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Example: stream volume 10 of 15 and player volume 0.5 give 10 * 0.5 / 15 = 0.333.
		return (current * player.getVolume()) / maxVolume;
	}
	
	public void resetVolume()
	{
		player.setFadeVolume(1.0f);
	}

	/**
	 * Sets the stream volume to the next step at or above the level and scales the player volume
	 * down to make up the difference.
	 * @param level volume between 0 and 1
	 */
	public void setMasterVolume(float level)
	{
		Log.d(TAG,"setting master level to :"+level);
		if (level == 0) {
			player.setFadeVolume(0.0f);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
		}
		else {
			// Example with maxVolume 15 and level 0.5: ogLevel is 7.5 and realLevel 7, so the
			// stream goes to 8 and the player to 7.5 / 8 = 0.9375, which is 7.5 steps overall.
			// Level 0.4 gives exactly 6.0, so frac stays 1.
			float ogLevel = level * (float)maxVolume;
			int realLevel = (int)ogLevel;
			float frac = 1.0f;
			if (realLevel < ogLevel) {
				frac = ogLevel / (float)(realLevel + 1);
				++realLevel;
			}
			player.setFadeVolume(frac);
			// Flags 0 change the stream volume without showing the system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realLevel , 0);
		}
	}
	
	public boolean hasEqualizer()
	{
		return this.equalizer != null;
	}
	
	public boolean hasBassBoost()
	{
		return this.bassBoost != null;
	}
	
	public boolean hasVirtualizer()
	{
		return this.virtualizer != null;
	}

	public boolean isError()
	{
		return this.failed;
	}

	public boolean isSdkSupported()
	{
		return Build.VERSION.SDK_INT >= 9;
	}
	
	public int getBandCount()
	{
		return hasEqualizer() == false ? 0 : bandCount;
	}
	
	public int getCenterFrequency(short band)
	{
		return hasEqualizer() == false ? 0 : this.equalizer.getCenterFreq(band);
	}
	
	public int getBandLevel(short band)
	{
		return hasEqualizer() == false ? 0 : this.equalizer.getBandLevel(band);
	}
	
	private void applyBandLevel(short band, short level)
	{
		// A failure on one band is swallowed, so loops that apply every band keep going.
		try
		{
			if(this.equalizer != null)
				this.equalizer.setBandLevel(band, level);
		} 
		catch (Exception exc)
		{
		}
	}
	
	public void setBandLevel(short band, short level)
	{
		if(hasEqualizer())
		{
			// A manual edit drops the playlist's preset name and marks the state for saveSettings.
			this.settingsDirty = true;
			host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName = null;
			SavedBandState state = this.findOrCreateBandState(true);
			// band must be below bandCount, the length of the state's array.
			state.bandLevels[band] = level;
			applyBandLevel(band,level);
			// The other bands are read back from the equalizer, so the saved state matches what is
			// actually applied, for example after usePreset set a system preset.
			for(int i=0;i<bandCount;i++)
			{
				if(i != band)
					state.bandLevels[i] = this.equalizer.getBandLevel((short)i);
			}
		}
	}
	
	public short[] getBandLevelRange() {

		if(hasEqualizer() == false)
			return null;
		// Element 0 is the minimum band level and element 1 the maximum.
		if(this.bandLevelRange == null)
		{
			this.bandLevelRange = this.equalizer.getBandLevelRange();

			this.minBandLevel = this.bandLevelRange[0];
			this.maxBandLevel = this.bandLevelRange[1];
		}

		return this.bandLevelRange;
	}
	
	/**
	 * Builds the list of presets: "Manual", the equalizer's presets and the saved custom presets.
	 */
	private void buildPresetList()
	{
		// Built once per list; deletePreset clears the list to force a rebuild.
		if(this.presets.size() > 0)
			return;	// already built
		// Order: "Manual", then the equalizer's presets by index, then saved custom names that
		// match no system preset. A saved state that shares a system preset's name marks that
		// entry custom instead of adding a duplicate.
		if(hasEqualizer())
		{
			EqualizerPreset manualPreset = new EqualizerPreset();
			manualPreset.name = "Manual";
			manualPreset.custom = false;
			this.presets.add(manualPreset);
			
			HashMap presetNames = new HashMap();
			
			short presetCount = this.equalizer.getNumberOfPresets();
			
			for(short i=0;i<presetCount;i++)
			{
				EqualizerPreset preset = new EqualizerPreset();
				preset.name = this.equalizer.getPresetName(i);
				preset.custom = false;
				this.presets.add(preset);
				presetNames.put(preset.name.toString(), preset);
			}

			for(int i=0;i<this.bandStates.size();i++)
			{
				SavedBandState state = (SavedBandState) this.bandStates.get(i);
				if(ImageUtils.isNotEmpty(state.presetName))
				{
					EqualizerPreset preset = (EqualizerPreset) presetNames.get(state.presetName);
					if(preset != null)
						preset.custom = true;
					else
					{
						// preset isn't in system
						preset = new EqualizerPreset();
						preset.name = state.presetName;
						preset.custom = true;
						this.presets.add(preset);
					}
				}
			}
			
		}
	}
	
	/**
	 * Finds the unnamed band state for the current preset id, creating it if requested.
	 */
	private SavedBandState findOrCreateBandState(boolean create)
	{
		// Returns the first state with an empty name whose playlistId equals the current preset
		// id.
		long presetId = getPresetId();
		for(int i=0;i<this.bandStates.size();i++)
		{
			SavedBandState state = (SavedBandState) this.bandStates.get(i);
			if(ImageUtils.isNotEmpty(state.presetName) == false && state.playlistId == presetId)
				return state;
		}
		SavedBandState state = null;
		if(create)
		{
			state = new SavedBandState();
			state.playlistId = presetId;
			// A new state has bandCount levels, all 0 until set.
			state.bandLevels = new short[this.bandCount];
			this.bandStates.add(state);
		}
		return state;
	}
	
	private SavedBandState findPresetState(String name)
	{
		for(int i=0;i<this.bandStates.size();i++)
		{
			SavedBandState state = (SavedBandState) this.bandStates.get(i);
			if(ImageUtils.isNotEmpty(state.presetName) && state.presetName.equals(name))
				return state;
		}
		return null;
	}
	
	private void applyBandState(SavedBandState state)
	{
		// No state means flat bands, with every level set to 0.
		if(state == null)
		{
			for(int i=0;i<this.bandCount;i++)
			{
				applyBandLevel((short)i, (short)0);
			}
		}
		else
		{
			// Uses the state's own array length, not bandCount.
			for(int i=0,count=state.bandLevels.length;i<count;i++)
			{
				applyBandLevel((short)i, state.bandLevels[i]);
			}
		}
	}
	
	/**
	 * Applies the selected preset: a saved custom preset, else a system preset of that name.
	 * Without a preset name the unnamed band state is applied, or flat bands if there is none.
	 */
	public void applyPreset()
	{
		if(hasEqualizer())
		{
			String presetName = host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName;
			if(ImageUtils.isNotEmpty(presetName))
			{
				// A saved custom state takes precedence over a system preset of the same name.
				SavedBandState state = findPresetState(presetName);
				if(state != null)
					applyBandState(state);
				else
				{
					short presetCount = this.equalizer.getNumberOfPresets();
					for(short i=0;i<presetCount;i++)
					{
						if(this.equalizer.getPresetName(i).equals(host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName))
						{
							this.equalizer.usePreset(i);
							return;	// done!
						}
					}
					Toast.makeText(host.getContext(), "Equalizer preset '" + host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName +
							"' not found,equalizer disabled.", Toast.LENGTH_SHORT).show();

					// An unknown name disables the playlist's equalizer and clears the name, so
					// the next apply uses the unnamed state.
					host.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled = false;
					host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName = null;
				}
			}
			else
			{
				// Passing false creates nothing; with no unnamed state the bands are applied flat.
				applyBandState(findOrCreateBandState(false));
			}
		}
	}

	/**
	 * Deletes the custom preset at the index.
	 * @return false if the index is out of range or the preset isn't a custom one
	 */
	public boolean deletePreset(int index)
	{
		if(index < 0 || index >= this.presets.size())
			return false;
		
		EqualizerPreset preset = (EqualizerPreset) this.presets.get(index);
		// "Manual" and the system presets are never deleted.
		if(preset.custom == false)
			return false;
		
		// delete custom preset
		host.getDatabase().deletePreset(preset.name.toString());
		
		// Walking backwards keeps indices that are still to be visited valid after each remove.
		for(int i=this.bandStates.size();i>0;i--)
		{
			SavedBandState state = (SavedBandState) this.bandStates.get(i-1);
			if(ImageUtils.isNotEmpty(state.presetName) && state.presetName.equals(preset.name))
			{
				this.bandStates.remove(i-1);
			}
		}
		
		// Deleting the selected preset also disables the playlist's equalizer.
		if(host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName != null && host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName.equals(preset.name))
		{
			host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName = null;
			host.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled = false;
		}
		
		// The rebuild drops the custom mark from a system preset whose saved state was just
		// removed.
		this.presets.clear();
		buildPresetList();
		
		return true;
	}
	
	/**
	 * Saves the current band levels as a custom preset and selects it.
	 * @param name
	 * @return the index of the saved preset, or 0 if the name is empty
	 */
	public int saveCustomPreset(String name)
	{
		// An empty name returns 0, the "Manual" slot.
		if(ImageUtils.isNotEmpty(name) == false)
			return 0;
		// The current unnamed state supplies the levels to save.
		SavedBandState state = findOrCreateBandState(true);
		
		
		
		host.getDatabase().savePreset(name, state.bandLevels);
		
		// Earlier states with the same name are replaced, walking backwards so removals don't skip
		// entries.
		for(int i=this.bandStates.size();i>0;i--)
		{
			if(name.equals(((SavedBandState)this.bandStates.get(i-1)).presetName))
			{
				this.bandStates.remove(i-1);
			}
		}
		
		// Levels are copied element by element, so later edits to the unnamed state leave the
		// preset unchanged.
		SavedBandState preset = new SavedBandState();
		preset.playlistId = -1;
		preset.presetName = new String(name);
		preset.bandLevels = new short[this.bandCount];
		for(int i=0;i<this.bandCount;i++)
		{
			preset.bandLevels[i] = state.bandLevels[i];
		}
		this.bandStates.add(preset);

		// 0 serves as "not found" because slot 0 always holds "Manual".
		int index = 0;
		int presetCount = this.presets.size();
		for(int i=0;i<presetCount;i++)
		{
			EqualizerPreset item = (EqualizerPreset) this.presets.get(i);
			if(item.name.equals(name))
			{
				item.custom = true;
				index = i;
				break;
			}
		}
		if(index == 0)
		{
			EqualizerPreset item = new EqualizerPreset();
			item.name = name;
			item.custom = true;
			this.presets.add(item);
			index = this.presets.size() - 1;
		}
		
		// The new preset becomes the playlist's selection and is applied at once.
		host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName = name; 
		applyPreset();
		
		return index;
	}
	
	public void applyEnabledState()
	{
		if(this.equalizer != null)
			this.equalizer.setEnabled(host.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled);
		Log.d(TAG,"Equalizer enabled"+host.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled);
	}
	
	/**
	 * Adds the names of all presets to the list.
	 * @param list
	 */
	public void collectPresetNames(ArrayList list)
	{
		if(hasEqualizer())
		{
			int presetCount = this.presets.size();
			for(int i=0;i<presetCount;i++)
			{
				list.add(((EqualizerPreset)this.presets.get(i)).name);
			}
		}
	}
	
	/**
	 * @param index
	 * @return true if the preset at the index is a custom one
	 */
	public boolean isCustomPreset(int index)
	{
		// index must be within the preset list.
		return ((EqualizerPreset) this.presets.get(index)).custom;
	}
	
	public int getSelectedPresetIndex()
	{
		if(hasEqualizer() == false)
			return 0;
		
		// No selected name, or a name missing from the list, maps to 0, the "Manual" slot.
		if(host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName == null || host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName.length() <= 0)
			return 0;
		
		int presetCount = this.presets.size();
		for(int i=0;i<presetCount;i++)
		{
			if(((EqualizerPreset) presets.get(i)).name.equals(host.getMosaicLibrary().getCurrentPlaylist().getEffects().presetName))
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Applies the current effect settings to the equalizer, virtualizer and bass boost.
	 */
	public void reloadSettings()
	{
		// The flag is re-read first because it picks the preset id that applyPreset uses to find
		// the unnamed state.
		this.enabled = PlayerSettings.getEffectsEnabled(host.getContext());
		applyPreset();
		applyEnabledState();	
		setVirtualizerStrength((short) host.getMosaicLibrary().getCurrentPlaylist().getEffects().virtualizerStrength);
		setBassBoostStrength((short)host.getMosaicLibrary().getCurrentPlaylist().getEffects().bassBoostStrength);
		if(this.equalizer != null)
			this.equalizer.setEnabled(host.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled);
	}

}
