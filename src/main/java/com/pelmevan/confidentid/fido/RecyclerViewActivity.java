/*
 * Shows a fixed catalog of twelve products in a two-column grid and keeps a running total of the
 * selected prices. When the floating button is pressed, it starts a transaction authentication for
 * that total. Card taps come from RVAdapter into onClick, which adds or subtracts the item price
 * from the static totalPay, rewrites the total text, and reveals the bottom sheet. Checkout
 * formats the total, records an OrderTotal result, wraps the amount in JSON and calls
 * attemptAuthentication. That method uses inherited TransactionActivity state to launch
 * CreateTransactionAuthRequestTask. The adapter receives the list built by initializeData, so that
 * method must run before initializeAdapter.
 */
package com.pelmevan.confidentid.fido;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewActivity extends TransactionActivity implements RVAdapter.RecyclerViewClickListener {

    private List<StoreItem> storeItems;
    private RecyclerView rv;
    BottomSheetBehavior bottomSheetBehavior;


    /**
     * applyDimension multiplies by the screen density, e.g. 10 dp on a density-2.0 screen gives 20
     * px. Math.round turns the float into whole pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    private void initializeAdapter(){
        RVAdapter adapter = new RVAdapter(storeItems, this);
        rv.setAdapter(adapter);
    }

    /**
     * Static, so the value is shared across instances. initializeData resets it to zero on each
     * onCreate.
     */
    static float totalPay;


    private void initializeData(){
        totalPay = 0;
        storeItems = new ArrayList<>();
        storeItems.add(new StoreItem("G Meffre Cairanne Blanc", 53.94F, R.drawable.wine2));
        storeItems.add(new StoreItem("Juice", 2.69F, R.drawable.prod_juice));
        storeItems.add(new StoreItem("Quaker", 3.85F, R.drawable.prod_quaker));
        storeItems.add(new StoreItem("Pasta Sauce", 1.99F, R.drawable.pastasauce));
        storeItems.add(new StoreItem("Alamo Melbec Mendoza", 44.95F, R.drawable.wine));
        storeItems.add(new StoreItem("Tequilla", 39.99F, R.drawable.wine3));
        storeItems.add(new StoreItem("Zwitsal Diaper", 20.99F, R.drawable.zwitsal));
        storeItems.add(new StoreItem("Gourmet", 75.00F, R.drawable.prod_gourmet));
        storeItems.add(new StoreItem("Coffee", 5.75F, R.drawable.coffe));
        storeItems.add(new StoreItem("Dishwasher", 20.99F, R.drawable.prod_dishwash));
        storeItems.add(new StoreItem("Beer", 14.49F, R.drawable.prod_beer));
        storeItems.add(new StoreItem("Ice cream", 4.49F, R.drawable.prod_icecream));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_activity1);

        rv=findViewById(R.id. rv);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setTitle(R.string.display_title);
        getSupportActionBar().setBackgroundDrawable(drawable);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rv.setLayoutManager(gridLayoutManager);
        // Ten dp of spacing, with the outer edges padded as well as the gaps between cells.
        rv.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        rv.setItemAnimator(new DefaultItemAnimator());

        RelativeLayout rl = findViewById(R.id.layout_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(rl);
        // The sheet holding the total stays hidden until the first tap on an item.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        FloatingActionButton mFab = findViewById(R.id. do_checkout);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is submitted while the total rounds to zero or below. The total goes out
                // with two decimals and a dot, e.g. 2.69 + 3.85 is sent as "6.54".
                if (Math.round(totalPay * 100) > 0) {
                    Intent data = new Intent();
                    data.putExtra("OrderTotal", String.format(Locale.US, "%.02f", totalPay));
                    // This only records the result. The activity keeps running while
                    // authentication proceeds.
                    setResult(RESULT_OK, data);
                    onCheckOutSubmit(String.format(Locale.US, "%.2f", totalPay));
                }
            }
        });

        initializeData();
        initializeAdapter();
    }

    /**
     * Returns early while an async task is running, so repeated checkout taps start only one
     * request. The title, option and message are filled only in the MyOrder branch; any other
     * button state passes nulls to the task.
     */
    void attemptAuthentication(String msg, String display)  {
        if (isAnAsyncTaskRunning()) {
            return;
        }
        String authOption = null;
        String message = null;
        String title = null;

        if (mButtonPressed == TransactionActivity.ButtonPressed.MyOrder) {
            authOption = "AUTH_MYORDER";
            message = msg;
            title = display;
        }
        showProgress(true);
        mCreateTransactionAuthRequestTask = new TransactionActivity.CreateTransactionAuthRequestTask(null, null, true, title, authOption, message);
        // The in-progress flag is set before execute, so it is already true when the task starts.
        mAuthenticationInProgress = true;
        mCreateTransactionAuthRequestTask.execute((Void) null);
    }

    /**
     * For the total "6.54", the message is {"Amount":"6.54"} and the title is "Purchase Order
     * $6.54". mButtonPressed is set first so that attemptAuthentication takes its MyOrder branch.
     * A JSONException is only printed, and no request is made.
     */
    public void onCheckOutSubmit(String order_total) {
        JSONObject message = new JSONObject();
        try {
            message.put("Amount", order_total);
            mButtonPressed = TransactionActivity.ButtonPressed.MyOrder;
            String display = String.format("Purchase Order $%s", order_total);

            attemptAuthentication(message.toString(), display);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // The action bar's up arrow closes this screen.
            case android.R.id. home:
                finish();
                return true;
            default:
                return super .onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(final View v, final int position, final boolean addPurchase) {
        // The update touches views, so it is posted to the UI thread; when already on that thread
        // it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, selecting Juice and then Quaker gives 0 + 2.69 + 3.85 = 6.54.
                // Deselecting Juice afterwards leaves 3.85.
                if (addPurchase)
                    totalPay += storeItems.get(position).getPrice();
                else
                    totalPay -= storeItems.get(position).getPrice();
                TextView subtotal = findViewById(R.id. totalPay);
                // Formatted with the default locale, so the decimal separator here may differ from
                // the dot used at checkout.
                subtotal.setText(String.format("Your total is %.2f", totalPay));
                // The sheet is raised only from hidden to collapsed; if the user has expanded it,
                // its state is left alone.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Sets per-cell offsets so that every gap between columns, and optionally each outer edge,
     * equals spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20. The outer edges are 20 and the middle gap is 10 +
                // 10 = 20.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every other row is separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 10, and column 1 gets left 10 and
                // right 0. The middle gap is 20 and the outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing starts from the second row, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
