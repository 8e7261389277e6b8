/*
 * Preference dialog for three seek-timing values (initial speed, secondary speed and secondary
 * delay) plus a checkbox for the secondary stage. The constructor reads the minimum speed and
 * delay from PlayerSettings once. onBindDialogView then puts each stored value on its SeekBar as
 * an offset above those minimums and labels both ends of each bar. The checkbox's listener and
 * setSecondaryEnabled enable or disable the two secondary bars together. The OK button is wired to
 * a SaveSettingsClickListener built with this dialog.
 */
package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This class defines a dialog box for selecting the secondary
 * speed, delay and activation of seek buttons
 *
 */
public class DlgSeekPref extends DialogPreference
{
	@SuppressWarnings("javadoc")
	public DlgSeekPref(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		String title = context.getResources().getString(R.string.dlg_steptimers);
		this.setDialogLayoutResource(R.layout.seekdialog);
        this.title = title;
        // These minimums are the zero point of the bars: progress 0 means minSpeed or minDelay,
        // and progress p means minimum plus p.
        minSpeed = PlayerSettings.getSeekMinSpeed();
        minDelay = PlayerSettings.getSeekMinDelay();
	}
	
    /**
     * Field initializers run after super() but before the rest of the constructor body, so this
     * listener already holds the dialog when the title is assigned.
     */
    private DialogInterface.OnClickListener okListener = new SaveSettingsClickListener(this);

	
    private CompoundButton.OnCheckedChangeListener toggleListener = new CheckedChangeListener(this);

    private String title;

	SeekBar secondarySeek;
	SeekBar delaySeek;
	CheckBox secondaryCheck;
	int minSpeed;
	int minDelay;
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if(which == DialogInterface.BUTTON_POSITIVE && shouldPersist())
		{
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
	{
		builder.setTitle(this.title);
		builder.setPositiveButton("OK", this.okListener);
		builder.setNegativeButton("Cancel", null);
		super.onPrepareDialogBuilder(builder);
	}
	
	/**
	 * Both bars are found only in onBindDialogView, so this must not be called before the dialog
	 * view is bound.
	 */
	final void setSecondaryEnabled(boolean enabled)
	{
		secondarySeek.setEnabled(enabled);
		delaySeek.setEnabled(enabled);
	}
	
	Context context;
	SeekBar initialSeek;
	
	@Override
	protected void onBindDialogView(View view) 
	{
		super.onBindDialogView(view);
		super.onBindDialogView(view);
		initialSeek = (SeekBar)view.findViewById(R.id.ds_initialspeed);
		// Worked example: a stored initial speed of 4 with minSpeed 2 sets progress 2, which sits
		// two steps above the left end labelled "2X".
		initialSeek.setProgress(PlayerSettings.getSeekInitialSpeed(context) - minSpeed);
		secondarySeek = (SeekBar)view.findViewById(R.id.ds_secondaryspeed);
		secondarySeek.setProgress(PlayerSettings.getSeekSecondarySpeed(context) - minSpeed);
		delaySeek = (SeekBar)view.findViewById(R.id.ds_secondarydelay);
		delaySeek.setProgress(PlayerSettings.getSeekSecondaryDelay(context) - minDelay);
		TextView label = (TextView)view.findViewById(R.id.ds_txtinitialmin);
		label.setText(Integer.toString(minSpeed) + "X");
		label = (TextView)view.findViewById(R.id.ds_txtinitialmax);
		// The right label is the minimum plus the bar's maximum; with minSpeed 2 and a bar maximum
		// of 8 it reads "10X".
		label.setText(Integer.toString(minSpeed + initialSeek.getMax()) + "X");		
		label = (TextView)view.findViewById(R.id.ds_txtsecondarymin);
		label.setText(Integer.toString(minSpeed) + "X");
		label = (TextView)view.findViewById(R.id.ds_txtsecondarymax);
		label.setText(Integer.toString(minSpeed + secondarySeek.getMax()) + "X");		
		label = (TextView)view.findViewById(R.id.ds_txtsecondarymindelay);
		label.setText(Integer.toString(minDelay) + " sec");
		label = (TextView)view.findViewById(R.id.ds_txtsecondarymaxdelay);
		label.setText(Integer.toString(minDelay + delaySeek.getMax()) + " sec");		
		secondaryCheck = (CheckBox)view.findViewById(R.id.ds_secondaryen);
		// The listener is attached before setChecked so that a state change made here reaches it
		// like a user tap.
		secondaryCheck.setOnCheckedChangeListener(toggleListener);
		secondaryCheck.setChecked(PlayerSettings.getSeekSecondarySpeedEnabled(context));
		// setChecked does not notify when the state is already the same, so this direct call makes
		// the bars match the box in that case too.
		setSecondaryEnabled(secondaryCheck.isChecked());
	}
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) 
	{
		super.onSetInitialValue(restore, defaultValue);
	}
}
