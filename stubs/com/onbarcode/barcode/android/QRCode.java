// Stand-in for OnBarcode's Android QRCode generator: zxing encodes the data and this draws the modules.
package com.onbarcode.barcode.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCode {

    /** Error correction levels count in zxing's order: L, M, Q, H. */
    public static final int ECL_L = 0;

    private String data;
    private int ecl = ECL_L;
    private int x = 1;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private AndroidColor foreColor = AndroidColor.black;
    private AndroidColor backColor = AndroidColor.white;

    public void setData(String data) {
        this.data = data;
    }

    /** zxing picks the data mode that suits the data. */
    public void setDataMode(int dataMode) {
    }

    /** zxing picks the smallest version that holds the data. */
    public void setVersion(int version) {
    }

    public void setEcl(int ecl) {
        this.ecl = ecl;
    }

    /** Only plain (non-GS1) codes are made. */
    public void setFnc1Mode(int fnc1Mode) {
    }

    /** The data is always taken as it stands. */
    public void setProcessTilde(boolean processTilde) {
    }

    /** Sizes are always in pixels (unit 0), so the unit and resolution change nothing. */
    public void setUom(int uom) {
    }

    public void setResolution(int resolution) {
    }

    /** The width of one module. */
    public void setX(int x) {
        this.x = x;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setForeColor(AndroidColor foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(AndroidColor backColor) {
        this.backColor = backColor;
    }

    /**
     * Draws from the rect's top left corner: the back colour under the margins and the symbol, then
     * each dark module as an x by x square in the fore colour.
     */
    public void drawBarcode(Canvas canvas, RectF rect) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[ecl]);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 0, 0, hints);
        float left = rect.left + leftMargin;
        float top = rect.top + topMargin;
        Paint paint = new Paint();
        paint.setColor(backColor.argb);
        canvas.drawRect(rect.left, rect.top, left + matrix.getWidth() * x + rightMargin,
                top + matrix.getHeight() * x + bottomMargin, paint);
        paint.setColor(foreColor.argb);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int col = 0; col < matrix.getWidth(); col++) {
                if (matrix.get(col, row)) {
                    canvas.drawRect(left + col * x, top + row * x, left + (col + 1) * x,
                            top + (row + 1) * x, paint);
                }
            }
        }
    }
}
