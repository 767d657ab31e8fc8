// Stand-in for OnBarcode's AndroidColor: a colour for drawing a barcode.
package com.onbarcode.barcode.android;

import android.graphics.Color;

public class AndroidColor {

    public static final AndroidColor black = new AndroidColor(Color.BLACK);
    public static final AndroidColor white = new AndroidColor(Color.WHITE);

    /** ARGB, as android.graphics.Color has it. */
    final int argb;

    private AndroidColor(int argb) {
        this.argb = argb;
    }
}
