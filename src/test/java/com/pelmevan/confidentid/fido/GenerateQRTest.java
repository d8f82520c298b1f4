/*
 * Checks the QR bitmap generator: a code made off the main thread decodes back to its text, and a
 * call made on the main thread is refused.
 */
package com.pelmevan.confidentid.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class GenerateQRTest {

    @Test
    public void bitmapDecodesToTheGivenText() throws Exception {
        // Generation runs on a single worker thread because the main thread is refused; get()
        // waits for the bitmap and rethrows any failure.
        Bitmap qr = Executors.newSingleThreadExecutor().submit(() -> GenerateQR.generateBitmap(
                "ENV-token 1234", 200, 200, GenerateQR.MARGIN_NONE, Color.BLACK, Color.WHITE)).get();

        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels go through ZXing's luminance source and hybrid binarizer so that
        // QRCodeReader can read them back.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("ENV-token 1234", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void refusesTheMainThread() {
        // Called straight from the test, which Robolectric runs on the main thread, so the
        // generator must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> GenerateQR.generateBitmap(
                "x", 100, 100, GenerateQR.MARGIN_AUTOMATIC, Color.BLACK, Color.WHITE));
    }
}
