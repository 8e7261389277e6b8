package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Untitled dialog of icon and label rows. It reports the chosen item together with the position
 * given to setListener.
 */
public class OptionsDialog extends Dialog {
	private OptionsAdapter adapter;
	public ListView listView;
	DismissListener dismissListener = null;
	AdapterView.OnItemClickListener itemClickListener = new OptionClickListener(this);
	OptionSelectedListener listener;
	int position;
	boolean dismissed = false;
	
	ArrayList items;
	private boolean cancelable = true;
	
	public OptionsDialog(Context context) {
		super(context, R.style.OptionsTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pv_optionsdialog);

		items = new ArrayList();
		listView = (ListView) findViewById(R.id.optionlist);
		adapter = new OptionsAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
		
	public void setListener(int position, OptionSelectedListener listener) {
		this.position = position;
		this.listener = listener;
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	/**
	 * Positions and sizes the dialog window.
	 * If heightPx is 0, the height is the row size (rowSizePx, in dp) times the
	 * item count; if widthPx is also 0, the width is fitted to the widest label.
	 * If the row size ends up 0, it is derived from heightPx and the item count.
	 */
	public void layoutWindow(boolean center, int xPosition, int yPosition,
			int widthPx, int heightPx, int rowSizePx) {
		if (heightPx == 0) {
			Rect bounds = new Rect();
			// Height is the row height times the item count, e.g. 3 items at 96 px give 288 px.
			int rowHeightPx = (int) MosaicPlayerApp.getInstance().dpToPx(rowSizePx);
			heightPx = rowHeightPx * items.size();
			// Each row is one pixel shorter than the step, e.g. 95 for a 96 px step.
			rowSizePx = rowHeightPx - 1;
			if (widthPx == 0) {
				Paint paint = new Paint();
				// Labels are measured at 40% of the row height, e.g. 38.4 px for 96 px rows.
				paint.setTextSize(rowHeightPx * 0.4f);
				int count = items.size();
				for (int i = 0; i < count; i++) {
					OptionsItem item = (OptionsItem) items.get(i);
					String label = item.getLabel();
					paint.getTextBounds(label, 0, label.length(), bounds);
					int width = bounds.width();
					if (item.getIconRes() != 0) {
						// Factor in the pixels we expect the icon to take up
						width += rowHeightPx;
					}

					if (width > widthPx) {
						widthPx = width;
					}
				}
				
				// Half a row of padding is added to the widest label, e.g. 200 + 48 for 96 px
				// rows.
				widthPx += rowHeightPx / 2;
			}
		}
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.verticalMargin = 0.0f;
		if (center) {
			// Center on screen
			params.gravity = Gravity.CENTER;
		} else if (xPosition == -1) {
			// Top of the screen, clipped horizontally
			params.gravity = Gravity.TOP|Gravity.CLIP_HORIZONTAL;
		} else {
			params.gravity = Gravity.LEFT|Gravity.TOP;
		}
		params.width = widthPx;
		params.height = heightPx;

		params.x = xPosition;
		params.y = yPosition;
		
		getWindow().setAttributes(params); 

		// Items must not be empty here, since the height is divided by the item count, e.g. 300 px
		// over 3 items gives 99.
		if (rowSizePx == 0) {
			rowSizePx = heightPx / items.size() - 1;
		}
		
		adapter.setRowSizes(widthPx, rowSizePx);
	}
	
	public void addItem(int icon, String labelText) {
		OptionsItem item = new OptionsItem();
		item.setLabel(labelText);
		item.setIconRes(icon);
		items.add(item);
	}

	@Override
	public void onStop() {
		// The shared dismissed flag makes the listener fire once, whether stop or an item click
		// comes first.
		if (dismissListener != null && !dismissed) {
			dismissed = true;
			dismissListener.onDismiss();
		}
	}
	
	/**
	 * Dismisses the dialog on touches outside its window
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		Rect r = new Rect(); 
		getWindow().getDecorView().getHitRect(r);
		// Touches outside the decor view's hit rect dismiss the dialog and are consumed.
		if(!r.contains((int)ev.getX(), (int)ev.getY())) {
		  this.dismiss();
		  retVal = true;
		} else {
		  retVal = super.dispatchTouchEvent(ev);
		}  
		return retVal;
	}
}
