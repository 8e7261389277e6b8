/*
 * Shows a color picker in an AlertDialog with two panels, one fixed at the starting color and one
 * following the picker. The constructor sets the window pixel format, inflates the layout and
 * registers the dialog as the picker's listener. The dialog then fills the new-color panel on each
 * change and passes the color on to an optional caller listener. The layout's form is detected by
 * whether an extra landscape container exists in it, and that choice decides the title and
 * padding.
 */
package afzkl.development.colorpickerview.dialog;

import afzkl.development.colorpickerview.R;
import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;
import afzkl.development.colorpickerview.view.OnColorChangedListener;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog implements OnColorChangedListener {

	private ColorPickerView colorPickerView;
	private ColorPanelView oldColorPanel;
    private ColorPanelView newColorPanel;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int color) {
		this(context, color, null);
	}

	public ColorPickerDialog(Context context, int color, OnColorChangedListener listener) {
		super(context);
		this.listener = listener;
		setupWindow(color);
	}
	
	private void setupWindow(int color) {
		// Gives the window an 8-bit-per-channel surface with alpha before the content is built.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		buildContent(color);
	}
	
	private void buildContent(int color) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_color_picker, null);
		setView(layout);
		
		setTitle("Pick a Color");

		LinearLayout extraLayoutLandscape = (LinearLayout)layout.findViewById(R.id.dialog_color_picker_extra_layout_landscape);

		// Only the landscape layout has this container, so a null lookup means portrait.
		boolean isLandscape = (extraLayoutLandscape != null);
		colorPickerView = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
		oldColorPanel = (ColorPanelView) layout.findViewById(R.id.color_panel_old);
		newColorPanel = (ColorPanelView) layout.findViewById(R.id.color_panel_new);

		if (!isLandscape) {
			LinearLayout colorPanelContainer = (LinearLayout) oldColorPanel.getParent();
			// Pads the panel row on both sides by the picker's drawing offset, rounded to whole
			// pixels.
			colorPanelContainer.setPadding(Math.round(colorPickerView.getDrawingOffset()), 0, Math.round(colorPickerView.getDrawingOffset()), 0);
		} else {
			// Landscape drops the title set above and pads only the right edge of the extra
			// container.
			setTitle(null);
			extraLayoutLandscape.setPadding(0, 0, Math.round(colorPickerView.getDrawingOffset()), 0);
		}

		// The listener is attached before the picker's color is set, so any change that call
		// reports already reaches onColorChanged.
		colorPickerView.setOnColorChangedListener(this);
		oldColorPanel.setColor(color);
		colorPickerView.setColor(color, true);

	}

	@Override
	public void onColorChanged(int color) {
		// The new-color panel is updated first; the caller's listener is optional and skipped when
		// null.
		newColorPanel.setColor(color);
		if (listener != null)
			listener.onColorChanged(color);
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorPickerView.setAlphaSliderVisible(visible);
	}

	public int getColor() {
		return colorPickerView.getColor();
	}
}
