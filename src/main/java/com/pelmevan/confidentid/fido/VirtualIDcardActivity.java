/*
 * Shows a virtual ID card made of a themed background image loaded from a configured marketing
 * URL, a logo from the app's assets, the card number set in a Code 39 barcode font, a member name,
 * an expiry line and, optionally, a QR code. onCreate reads the card number and expiry from the
 * launching intent, picks the background path from the marketing type preference and starts the
 * image load. The load's callback calls showInfo whether the load succeeds or fails. showInfo
 * fills the text views and starts a background task that builds the QR bitmap. The task and the UI
 * thread pass data through the mEncodeString and mBitmapQR fields. A static refresh flag in
 * CoreApplication makes one load skip the caches and is cleared as soon as it is used.
 */
package com.pelmevan.confidentid.fido;

import android.annotation.SuppressLint;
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

import com.google.zxing.WriterException;

public class VirtualIDcardActivity extends AppCompatActivity  {
    private static final String TAG = "VirtualIDcardActivity";
    private RelativeLayout relativeLayout;
    /**
     * These come from the launching intent's extras; CardNo has its whitespace removed before it
     * is shown.
     */
    private String CVV = null;
    private String CardNo = null;
    private String EXP = null;
    private TextView nametv;
    private TextView textView;
    private Bitmap mBitmapQR;
    private TextView mTextDesc;
    private ImageView mImageQR;
    private ImageView imageView;
    /**
     * Built in showInfo before the QR task starts, then read by the task on its background thread.
     */
    private String mEncodeString;
    /**
     * Fixed to "xxxx" in onCreate, so this value is shown as the name and encoded as MemberID.
     */
    String szuserid;
    /**
     * Set in onCreate from mkt_type, and it must be set before loadThemeVcard runs because the
     * image URL is built from it.
     */
    String bgImgPath = null;

    /**
     * Falls back to "dxc" when unset; the value picks the logo, ends the background URL and
     * prefixes the QR text.
     */
    String getMarketingCompany() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("marketing_logo", "dxc");
    }

    /**
     * Defaults to true; when false, showInfo hides the QR view instead of generating a code.
     */
    Boolean getMarketingOverlay() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mkt_overlay", true);
    }

    String getMarketingType()
    {
        String mktP;
        mktP = PreferenceManager.getDefaultSharedPreferences(this).getString("mkt_type", "ALL");
        return mktP;
    }

    /**
     * True only for "GEN" in any letter case.
     */
    boolean isGenMktType()
    {
        if(getMarketingType().equalsIgnoreCase("GEN")) return true;
        return false;
    }

    public void loadThemeLogo()
    {
        String imageUrl;
        String mkt = getMarketingCompany();
        // Any value other than "csc", in any case, gets the dxc logo.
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

        // The stored preference is used as is, not lowercased, so with mkt_url "U", type "ALL" and
        // company "dxc" the URL is "U/marketing_theme/vcard/virtualCardImage-dxc_getImage.png".
        imageUrl = String.format("%s%s%s_getImage.png", baseUrl, bgImgPath, getMarketingCompany());

        Picasso picasso = Picasso.get();
        Log.d("VCARD=",Boolean.toString(CoreApplication.vcardRefresh));
        if(CoreApplication.vcardRefresh)
        {
            // Cleared before the load starts, so only this one load bypasses the caches and later
            // openings can use the cached image.
            CoreApplication.vcardRefresh = false;
            // refresh requested: bypass the caches
            picasso.load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.stat_loading)
                    .into(imgView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // reset it
                            CoreApplication.vcardRefresh = false;
                            // Card details are filled in once the background image load ends,
                            // whether or not it succeeds.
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

        setContentView(R.layout.activity_virtual_id_card);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.display_title);


        /** Setting a background drawable directly, check res/drawable folder*/
        Resources res = getResources();
        @SuppressLint("UseCompatLoadingForDrawables") Drawable backgroundDrawable = res.getDrawable(R.drawable.silver_top);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        CVV = getIntent().getStringExtra("CVV");
        CardNo = getIntent().getStringExtra("CardNo");
        // For example, "1234 5678" becomes "12345678" before showInfo wraps it in asterisks for
        // the barcode font.
        CardNo = CardNo.replaceAll("\\s","");
        EXP = getIntent().getStringExtra("EXP");

        ImageView imgView = findViewById(R.id.card_bg);
        // Looked up before the load starts, because showInfo runs from the load's callback and may
        // hide this view.
        mImageQR = findViewById(R.id.imageQR);
        szuserid = "xxxx";
        String type = getMarketingType();
        // Case-sensitive: only "AIR" gets the ID card image, and "air" falls to the general card
        // path.
        if(type.compareTo("AIR") == 0)
            bgImgPath = "/marketing_theme/vcard/virtualIDCardImage-";
        else
            bgImgPath = "/marketing_theme/vcard/virtualCardImage-";
        loadThemeVcard(imgView);
        // Must be assigned before loadThemeLogo, which loads into this view.
        imageView = findViewById(R.id.theme_logo);
        loadThemeLogo();

    }

    public void onDone(View view){
        finish();
    }


    /**
     * super is not called, so the back key does nothing; the screen closes only through onDone or
     * the home-as-up button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows no overflow items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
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

        // With company "dxc" and EXP "12/30" this gives
        // "dxc-ConfidentID|MemberID=xxxx|Expiration-Date=12/30"; a null EXP is formatted as
        // "null".
        mEncodeString= String.format("%s-ConfidentID|MemberID=%s|Expiration-Date=%s",
                getMarketingCompany(),szuserid,EXP);
        if(getMarketingOverlay()) {
            // The single argument 2 is the QR margin that doInBackground passes to GenerateQR.
            new AsyncGenerateQRCode().execute(2);
        } else mImageQR.setVisibility(View.GONE);
        textView = findViewById(R.id.vinfo);

        // barcode font
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/free3of9.ttf");

        textView.setTypeface(myTypeface);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);

        // Code 39 start/stop characters around the number
        String formattedString = String.format("*%s*",
                CardNo);
        textView.setText(formattedString);
        nametv = findViewById(R.id.vcname);
        // When the id equals "NAME", the name view keeps its layout text.
        if(szuserid.compareTo("NAME") != 0){
            nametv.setText(szuserid);
        }

        TextView exp_tv = findViewById(R.id.vcexp);
        if(EXP != null) {
            exp_tv.setText("EXPIRES " + EXP);
        } else {
            // Without an expiry extra, the date 30 days from now is shown as two-digit month and
            // year, so a date that moves into the next month shows that month.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 30);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/yy");
            Date currentTime = new Date(c.getTimeInMillis());
            String dateString = sdf.format(currentTime);
            exp_tv.setText("VALID THRU: " + dateString);
        }
    }

    /**
     * Builds the QR bitmap off the UI thread and returns 1 on success or 0 on failure; the result
     * is shown in onPostExecute on the UI thread.
     */
    private class AsyncGenerateQRCode extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // Exactly one argument, the margin, is required.
            if (params.length != 1) {
                throw new IllegalArgumentException("Must pass QR Code margin value as argument");
            }

            try {
                int marginScale = params[0];
                // Encodes mEncodeString as a 400 by 400 black-on-white QR image and stores it in
                // the shared field for onPostExecute.
                mBitmapQR = GenerateQR.generateBitmap(mEncodeString, 400, 400, marginScale,
                        Color.BLACK, Color.WHITE);
            } catch (IllegalArgumentException e){
                Log.e(TAG, "Invalid arguments for encoding QR");
                e.printStackTrace();
                // 0 tells onPostExecute to leave the QR view as it is.
                return 0;
            } catch (WriterException e) {
                Log.e(TAG, "QR Writer unable to generate code");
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
            // Only a successful build replaces the image and makes the view visible.
            if (result != 0) {
                mImageQR.setImageBitmap(mBitmapQR);
                mImageQR.setVisibility(View.VISIBLE);
            }
        }
    }




}
