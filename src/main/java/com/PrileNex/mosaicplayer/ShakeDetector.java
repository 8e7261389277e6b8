package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detector for player events.
 * 
 * <p>Listens for accelerometer events and routes them to player actions as configured.
 *
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * Starts at 0 and is compared with elapsedRealtime, which counts from boot. The first shake
	 * therefore passes the 1000 ms gap.
	 */
	private long lastShakeTime;

	private final String TAG = ShakeDetector.class.getSimpleName();

	private SensorManager sensorManager;

	private Sensor accelerometer;

	private double lastY;
	
	private double smoothedDelta;
	
	private final boolean disabledFlag = false;
	
	private boolean needsBaseline = true;
	
	private boolean registered = false;

	/** Supplies context, preferences and the player. */
	private AppController owner;
	
	/**
	 * @param owner
	 */
	public ShakeDetector(final AppController owner) {
		super();
		this.owner = owner;
		sensorManager = (SensorManager) this.owner.getContext().getSystemService(Context.SENSOR_SERVICE);

		// getDefaultSensor returns null on devices without an accelerometer, and updateFromConfig
		// then never registers.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.lastY = 0.0;
		this.smoothedDelta = 0.0;
	}

	/**
	 * Call when preferences change to enable/disable this class.
	 *
	 * @param prefs
	 */
	public void updateFromConfig(final PlayerPreferences prefs) {
		// Listening is needed while either flag is on. The registered flag prevents adding the
		// listener twice.
		if (prefs.shakeEnabled || prefs.pauseUpsideDown) {
			if (!registered) {
				if (accelerometer != null) {
					registered = true;
					// The first reading after registering only seeds lastY, so a change that
					// happened while stopped is not counted as a shake.
					this.needsBaseline = true;
					sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
				}
			}
		} else {
			this.stopListening();
		}
	}

	/** Stop listening for sensor events. */
	public void stopListening() {
		if (registered) {
			registered = false;
			sensorManager.unregisterListener(this);
		}
	}

	/* (non-Javadoc)    */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Re-seeds after an accuracy change, so the next delta is not taken against an earlier
		// reading.
		needsBaseline = true;
	}

	private boolean flipped = false;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
			// values[1] alone feeds the shake delta; values[2] drives the flip check.
			final double y = event.values[1];
	        final double z = event.values[2];	
	        final double THRESHOLD = 6.864655017852783; // about 0.7 g
	        
	        if (needsBaseline) {
	        	needsBaseline = false;
	        	lastY = y;	        	
	        } else {
	        	// With the 0.9 factor, a single jump of 5 falls to about 5 × 0.9⁴ ≈ 3.3 after four
	        	// quiet samples. A steady change of d per sample settles near 10d.
	        	double deltaY = y - lastY;
	        	lastY = y;
	        	// decaying sum of the changes
	        	smoothedDelta = (smoothedDelta * 0.8999999761581421 + deltaY);	
	        	
	        	if (z > THRESHOLD) {
	        		// so that the flip action works again, this unlocks it
	        		flipped = false;
	        	} 

	        	if (owner.getPreferences().pauseUpsideDown) {
	        		if (!flipped) {
			        	// Pauses once per face-down turn; flipped stays set until z exceeds
			        	// +THRESHOLD again.
			        	if (z < -THRESHOLD) {
	        				flipped = true;
	        				owner.getPlayer().pause();
			        	}
	        		}
	        	}

	        	if (owner.getPreferences().shakeEnabled) {
		        	// The sign of the decayed sum picks the direction. Above +sensitivity runs
		        	// shakeUpAction, and below -sensitivity runs shakeDownAction.
		        	if (smoothedDelta > owner.getPreferences().shakeSensitivity) {	
		        		long elapsed = SystemClock.elapsedRealtime();	
		        		// so that this doesn't keep going over and over
			        	if (elapsed - lastShakeTime > 1000) {
			        		lastShakeTime = elapsed;
			        		dispatchAction(owner.getPreferences().shakeUpAction);
			        	}
		        	} else if (smoothedDelta < -owner.getPreferences().shakeSensitivity) {	  
		        		long elapsed = SystemClock.elapsedRealtime();
			        	// Both directions share lastShakeTime, so a shake in one direction also
			        	// blocks the other for one second.
			        	if (elapsed - lastShakeTime > 1000) {
			        		lastShakeTime = elapsed;
			        		dispatchAction(owner.getPreferences().shakeDownAction);
			        	}
			        }
	        	}
	        }
	}

	/** @param nAction Action identifier to execute.    */
	private void dispatchAction(final int nAction) {
		// Codes 1 to 5 map to player calls; any other value, including 0, does nothing.
		switch (nAction) {
		case 1:
			owner.getPlayer().playNext();
			break;
			
		case 2:
			owner.getPlayer().playPrevious();
			break;
			
		case 3:
			owner.getPlayer().togglePlayPause();
			break;
			
		case 4:
			owner.getPlayer().pause();
			break;
			
		case 5:
			owner.getPlayer().toggleShuffle();
			break;
			
		default:
			break;
		}
	}	
}
