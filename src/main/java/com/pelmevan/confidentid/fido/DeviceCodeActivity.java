/*
 * Shows a device token as text, with its expiry date, and as a QR image that is built off the UI
 * thread. onCreate reads the token and expiry from the launching intent and fills the text views.
 * It then hands the token to showInfo, which stores it in mEncodeString and starts an AsyncTask.
 * The task's background step renders the bitmap through GenerateQR into mBitmapQR, and its
 * UI-thread step shows the image only when that step succeeded. The screen is left through the
 * Done button or the action-bar home item, because the back key is swallowed.
 */
package com.pelmevan.confidentid.fido;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.google.zxing.WriterException;

public class DeviceCodeActivity extends TransactionActivity {

    private static final String TAG = "DeviceCodeActivity";
    String szuserid;
    private TextView nametv;

    private TextView textView;
    private RelativeLayout relativeLayout;

    private String CVV = null;
    private String CardNo = null;
    private String EXP = null;

    // QR Code
    private ImageView mImageQR;
    private String mEncodeString;
    private Bitmap mBitmapQR;
    String bgImgPath = null;
    private TextView mTextDesc;
    private ImageView imageView;

    /**
     * Compares the parent's marketing type with "GEN" ignoring case, so "gen" also returns true.
     */
    boolean isGenMktType()
    {
        if(getMarketingType().equalsIgnoreCase("GEN"))
            return true;
        return false;
    }
    public void loadThemeLogo() {
        String logo = "";
        // The company name is lowercased only for the two bundled-asset matches. Any other name
        // builds a URL from the configured "mkt_url" property plus the name as given, and Picasso
        // loads that image asynchronously into imageView.
        String lowerCaseCompany = getMarketingCompany().toLowerCase();
        if(lowerCaseCompany.compareTo("dxc")==0) {
            logo = "file:///android_asset/images/logo_dxc_bt.png";
        } else if(lowerCaseCompany.compareTo("csc")==0) {
            logo = "file:///android_asset/images/logo_csc.png";
        } else {
            logo = CidmNotification.getCfgProperty("mkt_url", this) + "/marketing_theme/logos/logoImage-" + getMarketingCompany() + "_getImage.png";
        }
        Picasso.get().load(logo).into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.display_title);
        Drawable d = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(d);
        String deviceToken = getIntent().getStringExtra("deviceToken");
        String deviceTokenExpiryDate = getIntent().getStringExtra("expiryDate");
        TextView codeView = findViewById(R.id.code);
        codeView.setText(deviceToken);
        TextView expiryView = findViewById(R.id.expiryDate);
        expiryView.setText("Expiry Date:"+deviceTokenExpiryDate);
        // mImageQR must be found before showInfo starts the task, because onPostExecute writes the
        // bitmap into it.
        mImageQR = findViewById(R.id.qrcode);
        showInfo(deviceToken);
    }



    /**
     * When clicking on Done Button
     */
    public void onDone(View view) {
        finish();
    }

    /**
     * Option Item Selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

       int id = item.getItemId();
       if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * QR code async task.
     */
    void showInfo(String encodeString) {
        // The task reads mEncodeString from this field rather than taking it as a parameter. The
        // single argument 2 is the quiet-zone margin passed on to GenerateQR.
        mEncodeString = encodeString;
        new AsyncGenerateQRCode().execute(2);
    }

    /**
     * Left empty so the system back key does not finish the activity; onDone and the home item
     * call finish instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the action bar shows no menu items.
        return true;
    }


    /**
     * An asynchronous task to generate a QRCode
     */
    private class AsyncGenerateQRCode extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Exactly one argument, the margin, is accepted, and execute(2) satisfies this.
            if (params.length != 1) {
                throw new IllegalArgumentException("Must pass QR Code margin value as argument");
            }
            // A result of 1 means mBitmapQR holds a new bitmap. A result of 0 means generation
            // failed and the field is left as it was.
            Integer result = 0; // FALSE
            try {
                int margin = params[0];
                // This runs on a worker thread, which GenerateQR requires. 400×400 is the
                // requested size, and the colours give dark modules on a white background.
                mBitmapQR = GenerateQR.generateBitmap(mEncodeString, 400, 400, margin, Color.BLACK, Color.WHITE);
                result = 1; // TRUE
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid arguments for encoding QR");
                e.printStackTrace();
            } catch (WriterException e) {
                Log.e(TAG, "QR Writer unable to generate code");
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On failure no bitmap is set and the QR view keeps the visibility given by its
            // layout.
            if (result != 0) {
                mImageQR.setImageBitmap(mBitmapQR);
                mImageQR.setVisibility(View.VISIBLE);
            }
        }
    }

}
