/*
 * Shows a virtual card made of a themed background image from a configured marketing URL, a logo
 * from the app's assets, the card number in a font loaded from assets, the saved user name, an
 * expiry line and a Code 128 barcode of the card number. onCreate reads the card number and expiry
 * from the intent and starts the background load. On success or error, the load's callback calls
 * showInfo, which fills the text views and starts a background task that draws the barcode through
 * encodeAsBitmap. The bitmap passes from that task to the UI thread through the mBitmapBarCode
 * field. Closing through onDone or the home button sets RESULT_OK for the caller, while the back
 * key is ignored.
 */
package com.pelmevan.confidentid.fido;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class VirtualcardActivity extends AppCompatActivity {
    private RelativeLayout relativeLayout;
    private String CVV = null;
    /**
     * Kept as received, spaces included, and used both as the displayed text and as the barcode
     * content.
     */
    private String CardNo = null;
    private String EXP = null;
    private TextView nametv;
    private TextView textView;
    /**
     * Written by the background task and read in onPostExecute on the UI thread.
     */
    private Bitmap mBitmapBarCode;
    private ImageView mImageBarCode;
    private ImageView imageView;
    /**
     * Converts dp to pixels by multiplying by the screen density, so 320 dp at density 2.0 is 640
     * px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws str as a Code 128 barcode. The bitmap's size comes from the returned matrix, not from
     * the width and height asked for, so the pixel array always matches the matrix.
     */
    public Bitmap encodeAsBitmap(String str, int width, int height) throws WriterException {
        BitMatrix bitMatrix;
        MultiFormatWriter writer =  new MultiFormatWriter();
        bitMatrix = writer.encode(str, BarcodeFormat.CODE_128, width, height, null) ;

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are filled row by row, so in a 640-wide matrix the module at column 3, row 2 goes
        // to index 2*640+3 = 1283.
        for (int yv = 0; yv < h; yv++) {
            int offset = yv * w;
            for (int xv = 0; xv < w; xv++) {
                pixels[offset + xv] = bitMatrix.get(xv, yv) ? Color.BLACK : Color.WHITE;
            }
        }

        // ARGB_8888 holds the opaque black and white values exactly.
        Bitmap processedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        processedBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return processedBitmap;
    }

    String getMarketingCompany() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("marketing_logo", "dxc");
    }

    Boolean getMarketingOverlay() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mkt_overlay", true);
    }

    String getMarketingType()
    {
        String mktP;
        mktP = PreferenceManager.getDefaultSharedPreferences(this).getString("mkt_type", "ALL");
        return mktP;
    }

    boolean isGenMktType()
    {
        if(getMarketingType().equalsIgnoreCase("GEN")) return true;
        return false;
    }

    public void loadThemeLogo()
    {
        String imageUrl;
        String mkt = getMarketingCompany();
        // Any company other than "csc" gets the dxc logo.
        if (mkt.toLowerCase().compareTo("csc") == 0)
            imageUrl = "file:///android_asset/images/logo_csc.png";
        else
            imageUrl = "file:///android_asset/images/logo_dxc_bt.png";

        // display logo
        Picasso.get().load(imageUrl).into(imageView);
    }

    public void loadThemeVcard(ImageView imgView)
    {
        String imageUrl;
        String mkt = getMarketingCompany().toLowerCase();
        String baseUrl =
                CidmNotification.getCfgProperty("mkt_url", getApplicationContext());

        // The path is fixed here, so mkt_type does not change the background, and company "dxc"
        // gives "<mkt_url>/marketing_theme/vcard/virtualCardImage-dxc_getImage.png".
        imageUrl = String.format("%s%s%s_getImage.png", baseUrl,
                "/marketing_theme/vcard/virtualCardImage-", getMarketingCompany());

        Picasso picasso = Picasso.get();
        Log.d("VCARD=",Boolean.toString(CoreApplication.vcardRefresh));
        if(CoreApplication.vcardRefresh)
        {
            // Cleared up front so only this load bypasses the memory and network caches.
            CoreApplication.vcardRefresh = false;
            // refresh requested: bypass the caches
            picasso.load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.stat_loading)
                    .into(imgView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            CoreApplication.vcardRefresh = false;
                            // Card details and barcode are produced once the background image
                            // load ends, whether or not it succeeds.
                            showInfo();
                        }

                        @Override
                        public void onError(Exception e) {
                            showInfo();
                        }
                    });
        }
        else {
            picasso.load(imageUrl)
                    .placeholder(R.drawable.stat_loading)
                    .into(imgView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            showInfo();
                        }

                        @Override
                        public void onError(Exception e) {
                            showInfo();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtualcard);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.display_title);


        /** Setting a background drawable directly, check res/drawable folder*/
        Resources res = getResources();
        @SuppressLint("UseCompatLoadingForDrawables") Drawable backgroundDrawable = res.getDrawable(R.drawable.silver_top);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        // Unlike the ID card screen, the card number keeps its whitespace here.
        CVV = getIntent().getStringExtra("CVV");
        CardNo = getIntent().getStringExtra("CardNo");
        EXP = getIntent().getStringExtra("EXP");

        ImageView imgView = findViewById(R.id.card_bg);
        // The load starts before mImageBarCode is looked up; the task reads that view only in
        // onPostExecute, which is posted to the main thread and so runs after onCreate returns.
        loadThemeVcard(imgView);
        imageView = findViewById(R.id.theme_logo);
        mImageBarCode = findViewById(R.id.imageBarCode);
        loadThemeLogo();

    }

    public void onDone(View view){
        // Reports RESULT_OK to the activity that started this one.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * super is not called, so the back key leaves the screen open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            setResult(RESULT_OK);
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
    protected void onPostCreate(Bundle b) {
        super.onPostCreate(b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    void showInfo()
    {
        textView = findViewById(R.id.vinfo);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ocraext.ttf");


        textView.setTypeface(myTypeface);
        textView.setText(CardNo);
        nametv = findViewById(R.id.vcname);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "NULL" marks a missing name, and in that case the layout's own text stays.
        String name = sharedPref.getString("prefUsername", "NULL");

        if(name.compareTo("NULL") != 0){
            nametv.setText(name);
        }

        TextView exp_tv = findViewById(R.id.vcexp);
        if(EXP != null) {
            exp_tv.setText("EXP " + EXP);
        } else {
            // Without an expiry extra, the date 30 days from now is shown in MM/yy form.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 30);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/yy");
            Date currentTime = new Date(c.getTimeInMillis());
            String dateString = sdf.format(currentTime);
            exp_tv.setText("EXP" + dateString);
        }

        // With the overlay off, only the number and expiry text are hidden, and the barcode is
        // still generated below.
        if(!getMarketingOverlay())
        {
            textView.setVisibility(View.GONE);
            exp_tv.setVisibility(View.GONE);
        }

        // One argument is passed because doInBackground rejects any other count.
        new AsyncGenerateQRCode().execute(2);
    }

    private class AsyncGenerateQRCode extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            if (params.length != 1) {
                throw new IllegalArgumentException("Must pass QR Code margin value as argument");
            }

            try {
                // the card number is drawn as a Code 128 barcode, not a QR code
                int width = (int)pxFromDp(VirtualcardActivity.this, 320);
                // At density 3.0 the requested size is 960 by 150 px; the final bitmap takes its
                // size from the encoded matrix.
                int height = (int)pxFromDp(VirtualcardActivity.this, 50);
                mBitmapBarCode = encodeAsBitmap(CardNo, width, height);

            } catch (IllegalArgumentException e){
                e.printStackTrace();
                // 0 makes onPostExecute skip the update, so the barcode view keeps its previous
                // image.
                return 0;
            } catch (WriterException e) {
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Do nothing
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread and sets the bitmap only when the task returned 1.
            if (result != 0) {
                mImageBarCode.setImageBitmap(mBitmapBarCode);
            }
        }
    }

}
