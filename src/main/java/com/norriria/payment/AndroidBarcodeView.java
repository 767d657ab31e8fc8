package com.norriria.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.ImageView;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.QRCode;

/**
 * ImageView that always draws the same fixed sample QR code whenever it is drawn.
 */
public class AndroidBarcodeView extends ImageView {

	public AndroidBarcodeView(Context context) {
		super(context);
	}

    //Draws a fixed sample QR code onto the given canvas
    private static void testQRCode(Canvas canvas) throws Exception {
        // All settings below are fixed, so every draw gives the same image regardless of the
        // view's data.
        QRCode barcode = new QRCode();

        //Set data to be encoded
        String qrInputText = "StudentId:11;SectionId:A2;TimeStamp:20-04-2015 12:18PM;;";
        barcode.setData(qrInputText);

        // Numeric settings such as setDataMode(0), setFnc1Mode(0) and setUom(0) are passed as raw
        // library codes; their meaning is defined by the barcode library.
        barcode.setDataMode(0);

        //Set the version of QRCode, it's the size of the matrix of QRCode. 
        barcode.setVersion(1);

        //Set Error Correction Level of QRCode.
        barcode.setEcl(QRCode.ECL_L);

        barcode.setFnc1Mode(0);
        barcode.setProcessTilde(false);

        //Set unit of measure for barcode generation
        barcode.setUom(0);

        //Set module width for barcode generation 
        barcode.setX(3);

        //Set left margin for barcode generation
        barcode.setLeftMargin(50);
        
        //Set right margin for barcode generation
        barcode.setRightMargin(50);

        //Set top margin for barcode generation
        barcode.setTopMargin(50);

        //Set bottom margin for barcode generation
        barcode.setBottomMargin(50);

        //Set barcode generation resolution
        barcode.setResolution(72);

        //Set barcode front color
        barcode.setForeColor(AndroidColor.black);

        //Set barcode back color 
        barcode.setBackColor(AndroidColor.white);

        //Set bounds rectangle area for barcode generation
        RectF bounds = new RectF(0f,0f,0f,0f);

        //Generate QRCode
        barcode.drawBarcode(canvas, bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The QR is drawn on top of whatever ImageView has already drawn. Errors are only printed,
        // so a failure leaves just the base image.
        super.onDraw(canvas);
        
        try {
           testQRCode(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
