/*
 * Small stand-in for the colour picker library (afzkl.development.colorpickerview), which no
 * package registry serves. It holds only what ColorPickerDialog uses.
 */
package afzkl.development.colorpickerview.view;

/**
 * Told the new colour each time the picker's colour changes.
 */
public interface OnColorChangedListener {
	void onColorChanged(int color);
}
