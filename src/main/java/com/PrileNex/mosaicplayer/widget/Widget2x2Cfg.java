/*
 * Configuration screen for the 2x2 widget: supplies its layout and a 2x2 provider for the shared
 * WidgetConfigActivity logic.
 */
package com.PrileNex.mosaicplayer.widget;

import android.os.Bundle;

import com.PrileNex.mosaicplayer.R;

public class Widget2x2Cfg extends WidgetConfigActivity {
    public Widget2x2Cfg() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widgetcfg2x2;
    }

    @Override
    public WidgetProvider createProvider() {
        return new Widget2x2();
    }
}
