/*
 * Configuration screen for the 4x1 widget, giving the shared WidgetConfigActivity logic its layout
 * and a fresh 4x1 provider instance.
 */
package com.PrileNex.mosaicplayer.widget;

import android.os.Bundle;

import com.PrileNex.mosaicplayer.R;

public class Widget4x1Cfg extends WidgetConfigActivity {
        public Widget4x1Cfg() {
                super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        @Override public int getLayoutId() {
                return R.layout.widgetcfg4x1;
        }

        @Override public WidgetProvider createProvider() {
                return new Widget4x1();
        }
}
