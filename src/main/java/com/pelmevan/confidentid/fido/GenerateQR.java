/*
 * Encodes a string as a QR code with ZXing and copies the resulting module matrix into an ARGB
 * bitmap, refusing to run on the main thread.
 */
package com.pelmevan.confidentid.fido;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

/**
 * Generate a QRCode from a string for display in an imageview
 */


public class GenerateQR {
    public static int MARGIN_AUTOMATIC = -1;  // No margin hint; the writer's default margin applies
    public static int MARGIN_NONE = 0;        // No margin at all

    public static Bitmap generateBitmap(String content, int width, int height, int margin, int qrcolor, int bgcolor) throws WriterException, IllegalStateException {
        // Compares the current thread's looper with the main looper, so a call from the UI thread
        // throws before any encoding work starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Should not be invoked from the UI thread");
        }
        Map<EncodeHintType,Object> hintMap = null;
        // With MARGIN_AUTOMATIC the hint map stays null and the writer uses its default quiet
        // zone. Any other value, for example 2, becomes a MARGIN hint of 2.
        if (margin != MARGIN_AUTOMATIC) {
            hintMap = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.MARGIN, margin);
        }

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

        BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hintMap);
        // The bitmap takes the matrix's own dimensions, which the writer returns, rather than the
        // width and height arguments.
        int encodeWidth = encode.getWidth();
        int encodeHeight = encode.getHeight();
        int[] pixels = new int[encodeWidth * encodeHeight];
        for (int y = 0; y < encodeHeight; y++) {
            // Pixels are stored row by row, so with a width of 400 the module at x=3, y=1 lands at
            // index 403. Set modules get qrcolor and the rest get bgcolor.
            int offset = y * encodeWidth;
            for (int x = 0; x < encodeWidth; x++) {
                pixels[offset + x] = encode.get(x, y) ? qrcolor : bgcolor;
            }
        }
        Bitmap qrCodeBitmap = Bitmap.createBitmap(encodeWidth, encodeHeight, Bitmap.Config.ARGB_8888);
        // The stride equals encodeWidth because the array has no padding between rows.
        qrCodeBitmap.setPixels(pixels, 0, encodeWidth, 0, 0, encodeWidth, encodeHeight);
        return qrCodeBitmap;
    }

}
