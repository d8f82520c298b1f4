/*
 * Shows the signed-in user's transaction history as a scrolling list of cards. onCreate styles the
 * action bar, wires the RecyclerView to a vertical LinearLayoutManager and starts
 * GetTransHistoryTask. That task shows the progress view, fetches the history for the current
 * session ID, and on the UI thread either installs a TransHistRVAdapter over the returned records
 * or shows a message. It may also hand off to expired-session or error handling. Each card shows
 * one record as HTML-formatted text with the status coloured by outcome.
 */
package com.pelmevan.confidentid.fido;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.GetTransHistoryResponse;
import com.pelmevan.confidentid.fido.model.TransHistRecord;
import com.pelmevan.confidentid.fido.ui.CTextView;

import java.util.List;

/*
 * Main Activity class that performs Recycler View
 * to populate Transaction History details
 *
 */

public class TransHistoryActivity extends LoggedInActivity {

    /**
     * Gets its layout manager in onCreate before listTransHistory runs, so the adapter set later
     * can lay items out.
     */
    private RecyclerView rv;

    /**
     * Shown while the history request is running and hidden again in onPostExecute, whatever the
     * outcome.
     */
    protected View mProgressView;

    // get user transaction history from server
    void listTransHistory() {
        // A new task each call, because an AsyncTask instance can be executed only once.
        GetTransHistoryTask task = new GetTransHistoryTask();
        task.execute((Void) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_history);

        // action bar
        Drawable drawable = getResources().getDrawable(R.drawable.silver_top);
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setTitle(R.string.display_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.transaction_progress);

        rv = findViewById(R.id.transhist_rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Called last, after rv and mProgressView are assigned, because the task's callbacks use
        // both.
        listTransHistory();
    }

    // set the result of this activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {

            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // initialize RecyclerView Adapter with history details
    private void initializeAdapter (List<TransHistRecord> history) {

        // The adapter keeps the list it is given rather than copying it.
        TransHistRVAdapter adapter = new TransHistRVAdapter(history);
        rv.setAdapter(adapter);
    }

    /**
     * AsyncTask to fetch Transaction history details from the relying party server
     */
    public class GetTransHistoryTask extends AsyncTask<Void, Void, ServerOperationResult<GetTransHistoryResponse>> {

        @Override
        protected ServerOperationResult<GetTransHistoryResponse> doInBackground(Void... ign) {
            ServerOperationResult<GetTransHistoryResponse> result;
            // doInBackground runs on a worker thread, so the view change is posted to the UI
            // thread.
            runOnUiThread(() -> mProgressView.setVisibility(View.VISIBLE));
            try {
                // The session ID identifies which user's history the server returns.
                GetTransHistoryResponse response = getRelyingPartyComms().getTransactionHistory(CoreApplication.getSessionId());

                result = new ServerOperationResult<>(response);
            } catch (ServerError e) {
                result = new ServerOperationResult<>(e.getError());
            } catch (CommunicationsException e) {
                result = new ServerOperationResult<>(e.getError());
            }

            return result;
        }

        @Override
        protected void onPostExecute(ServerOperationResult<GetTransHistoryResponse> result) {

            mProgressView.setVisibility(View.GONE);

            if (result.isSuccessful()) {
                    // Null and empty history are both treated as "nothing to show" and produce a
                    // message instead of an adapter.
                    if ((result.getResponse().getTransHistory() != null) && (result.getResponse().getTransHistory().size() > 0)) {
                        initializeAdapter(result.getResponse().getTransHistory());
                    } else
                        displayMessage("No transaction found.");
            } else {
                // An expired session is matched by error code. It sends the user back to the intro
                // and closes this screen, while any other error goes to displayErrorExit with the
                // server's message.
                if (result.getError().getCode() == com.pelmevan.confidentid.fido.model.Error.EXPIRED_SESSION.getCode()) {
                    returnToIntro(false);
                    finish();

                } else {
                    displayErrorExit(result.getError().getMessage());
                }
            }
        }
    }


    /**
     * RecyclerView Adapter
     */
    public class TransHistRVAdapter extends RecyclerView.Adapter<TransHistRVAdapter.TransHistViewHolder> {

        /**
         * The records to display, in the order received from the server.
         */
        List<TransHistRecord> histItems;

        public TransHistRVAdapter(List<TransHistRecord> history) {
            this.histItems = history;
        }

        @Override
        public int getItemCount() {
            // Matches histItems, so list positions map directly to record indices in
            // onBindViewHolder.
            return histItems.size();
        }

        @Override
        public void onBindViewHolder(TransHistViewHolder transHistViewHolder, int i) {

            TransHistRecord histRecord = histItems.get(i);
            // Blue when the status text contains "SUCCESSFUL" as a case-sensitive substring, red
            // otherwise.
            String statusColor;

            // display status text in blue if transaction is successful. if otherwise it is red.
            if (histRecord.getStatus().contains("SUCCESSFUL")) {
                statusColor = "blue";
            } else {
                statusColor = "red";
            }
            
            // prepare html formatted text from predefined string with transaction history info
            String historyData = String.format(
                    "Description:&nbsp;<font color=black><b>%s</b></font><br>"+
                    "Created:&nbsp;%s<br>"+
                    "Status:&nbsp;<font color=%s>%s</font>",
    
                    histRecord.getDescription(),
                    histRecord.getCreated(),
                    statusColor,
                    histRecord.getStatus()                    
            );
            
            // fill formatted text to CTextView
            transHistViewHolder.tv_description.setText(historyData);
        }

        @Override
        public TransHistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transhist_rv_item, viewGroup, false);
            TransHistViewHolder cvhold = new TransHistViewHolder(v);

            return cvhold;
        }

        // Class CardView ViewHolder
        public class TransHistViewHolder extends RecyclerView.ViewHolder {

            CardView cv;

            CTextView tv_description;

            /**
             * Looks up the card and text views once per holder, so binding can reuse them without
             * repeated findViewById calls.
             */
            TransHistViewHolder(View itemView) {

                super(itemView);

                cv = itemView.findViewById(R.id.transhist_cv);
                tv_description = itemView.findViewById(R.id.th_description);
            }
        }
    }
}
