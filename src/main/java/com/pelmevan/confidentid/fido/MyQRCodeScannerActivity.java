/*
 * Full-screen QR code scanner that hands the decoded text back to its caller as a result extra.
 * The scanner view is built in onPostCreate and added to the content frame, then started in
 * onResume and stopped in onPause, so those callbacks rely on onPostCreate having run first.
 * Camera permission is requested on create, and any denied permission closes the activity. A
 * custom viewfinder draws a white mask and a line of guide text above the framing rectangle.
 */
package com.pelmevan.confidentid.fido;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class MyQRCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * Result extra key under which the scanned text is returned.
     */
    public static final String SCAN_RESULT = "qrcode_scan_result";
    /**
     * Request code that routes permission answers to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int cameraPermissionReqCode = 250;
    private boolean askedPermission = false;

    /**
     * Viewfinder with a white mask and a paint sized in sp, so its text scales with the user's
     * font size setting.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "ConfidentID";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 16;
        /**
         * One paint shared by both text-drawing methods, each of which sets its own colour before
         * drawing.
         */
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.RED);
            PAINT.setAntiAlias(true);
            // Converts 16 sp to pixels for the current display metrics.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);

            setMaskColor(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The base view draws first so the guide text lands on top of the mask and frame.
            super.onDraw(canvas);
            drawGuideInfo(canvas);
        }

        /**
         * With a framing rectangle, places the text baseline one text height plus 10 px below its
         * bottom edge, aligned with its left edge, in red.
         */
        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            PAINT.setColor(Color.RED);
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }

        /**
         * With a framing rectangle, places the guide text baseline one text height plus 10 px
         * above its top edge, aligned with its left edge, in black.
         */
        private void drawGuideInfo(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                tradeMarkTop = framingRect.top - PAINT.getTextSize() - 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            PAINT.setColor(Color.BLACK);
            canvas.drawText("Please scan QR code provided to you.", tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }
    /**
     * Requests camera, audio, phone-state and storage permissions together when any one of the
     * four is not yet granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void AskCameraPermission() {
        String[] PERMISSIONS = { Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        int camperm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recaudperm = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int readphoneperm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writeexternalperm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (camperm != PackageManager.PERMISSION_GRANTED || recaudperm != PackageManager.PERMISSION_GRANTED || readphoneperm != PackageManager.PERMISSION_GRANTED || writeexternalperm != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, cameraPermissionReqCode);
            askedPermission = true;
        }
    }

    /**
     * Requests only the camera permission when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult under cameraPermissionReqCode.
     */
    private void AskCameraPermissionOnly() {
        String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

        int camperm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (camperm != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, cameraPermissionReqCode);
            askedPermission = true;
        }
    }
    @Override
    public void handleResult(Result rawResult) {
        Intent ir = new Intent();
        ir.putExtra(SCAN_RESULT,rawResult.getText());
        setResult(RESULT_OK, ir);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_simple_scanner);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.display_title);
        Drawable titleBg = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(titleBg);

        // Only the camera is requested here; the scanner itself is created in onPostCreate and
        // started in onResume.
        AskCameraPermissionOnly();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        // Anonymous subclass swaps the library's default viewfinder for the custom one above.
        ZXingScannerView zXingScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        mScannerView = zXingScannerView;

        contentFrame.addView(zXingScannerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionReqCode:
                // Each denied permission shows its own toast and calls finish; when all are
                // granted nothing further happens here.
                for(int i=0;i<grantResults.length;i++) {
                    if(grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, permissions[i]+" Access Denied", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // The handler is registered before the camera starts so decoded frames have somewhere to
        // go.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        super.onResume();
    }
}
