/*
 * Shows a boarding-pass QR code on a white background, with a logo for the marketing theme.
 * onCreate takes the card number from the intent, stripped of whitespace, and sets the QR image
 * view and passenger value. It then calls showInfo, which builds the pass text with a flight date
 * seven days ahead and encodes it on a background thread. The theme logo is chosen from bundled
 * assets for two company names or from a remote URL otherwise, then loaded with Picasso. Back is
 * swallowed, so the screen closes only through the up arrow or onDone.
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

import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Virtual Boarding Pass Activity class that
 * performs display of a QR code on the app.
 * QR Code is on white background.
 *
 */

public class VirtualBoardingPassActivity extends TransactionActivity {

    private static final String TAG="BPActivity";

    private String  CVV=null;
    private String  CardNo=null;
    private String  EXP=null;
    String bgImgPath=null;

    private Bitmap mBitmapQR;
    private ImageView mImageQR;
    private TextView mTextDesc;
    private String mEncodeString;

    private ImageView imageView;
    private TextView textView;

    private RelativeLayout relativeLayout;

    private TextView nametv;
    String szuserid;

    // check if it's general marketing type
    boolean isGenMktType() {
        String mktType = getMarketingType();

        // Case-insensitive comparison against "GEN".
        if (mktType.equalsIgnoreCase("GEN"))
            return true;
        else
            return false;
    }

    // display logo for corresponding theme
    public void loadThemeLogo() {
        String image_URL;
        // Lowercased only for the comparisons below; the remote URL is built from the original,
        // unlowercased name.
        String mkt_company = getMarketingCompany().toLowerCase();

        // load image link corresponding to theme types

        // image from assets folder if company theme being dxc
        if (mkt_company.compareTo("dxc") == 0) {

            image_URL = "file:///android_asset/images/logo_dxc_bt.png";
        } else
        // image from assets folder if company theme is csc
        if (mkt_company.compareTo("csc") == 0) {


            image_URL = "file:///android_asset/images/logo_csc.png";

        } else {

            // load logo from the theme function link
            String mkt_url = CidmNotification.getCfgProperty("mkt_url", this);

            image_URL = mkt_url + "/marketing_theme/logos/logoImage-" +
                    getMarketingCompany() + "_getImage.png";
        }

        // display logo image on app main window
        Picasso.get().load(image_URL).into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtual_boarding_pass);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // action bar
        Drawable drawable = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setTitle(R.string.display_title);


        // Removes every whitespace character, for example "1234 5678" becomes "12345678", before
        // the number goes into the QR text.
        CardNo = getIntent().getStringExtra("CardNo").replaceAll("\\s","");

        mImageQR = findViewById(R.id.imageQR);

        // Must be assigned before showInfo, which reads it into the passenger field of the QR
        // text.
        szuserid="xxxx";

        showInfo();

        // Assigned before loadThemeLogo, which loads into this view.
        imageView = findViewById(R.id.theme_logo);

        // show logo for corresponding theme
        loadThemeLogo();
    }

    public void onDone(View view) {
        finish();
    }

    /**
     * Left empty so the back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items.
        return true;
    }

    // set the result of this activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
           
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

    void showInfo(){
        // Generate QR String
        String szMarketingCompany = getMarketingCompany();

        Calendar c = Calendar.getInstance();
        // The flight date is always seven days from today, formatted as yyyy-MM-dd.
        c.add(Calendar.DAY_OF_YEAR, 7);
        Date d = c.getTime();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String sFlightDate = formatter.format(d);

        // mEncodeString is set here before the task starts, since doInBackground reads it from the
        // worker thread.
        mEncodeString = String.format("%s-ConfidentID-BoardingPass|Passenger=%s|Flight-Info=JFK/LAX 6 171 8 12A %s 08:00 AM|Code=%s",szMarketingCompany, szuserid, sFlightDate, CardNo);
        // The single argument is the QR margin; the task rejects any other argument count.
        new AsyncGenerateQRCode().execute(2);

    }

    private class AsyncGenerateQRCode extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(Integer... margin) {
            // Requires exactly one argument; anything else throws instead of encoding.
            if(margin.length != 1) {
                throw new IllegalArgumentException("Must pass QR Code margin value as argument");
            }
            try {
                // Encodes a 400 by 400 bitmap with black modules on white. It is stored in the
                // field, which onPostExecute reads after the background work completes.
                mBitmapQR = GenerateQR.generateBitmap(mEncodeString, 400, 400, margin[0], Color.BLACK, Color.WHITE);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid arguments for encoding QR");
                e.printStackTrace();
                // 0 signals that encoding failed, and the image view is then left unchanged.
                return 0;
            } catch (WriterException e) {
                Log.e(TAG, "QR Writer unable to generate code");
                e.printStackTrace();
                return 0;
            }

            return 1;
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a successful encode (1) shows the bitmap and makes the view visible.
            if (result != 0)
            {
                mImageQR.setImageBitmap(mBitmapQR);
                mImageQR.setVisibility(View.VISIBLE);
            }
        }
    }


}
